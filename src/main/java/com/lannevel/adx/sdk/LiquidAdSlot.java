/*
 * Carries one ad request's parameters to the exchange. LiquidAdManager serialises the object with
 * Gson, so each field's name is the key sent in the bid request. The Builder sets the slot id and
 * the app, web, plugin and orientation details; the waterfall fields (prices, sort, timing, retry
 * and request counts) are set afterwards through the slot's setters.
 */
package com.lannevel.adx.sdk;

/** One ad request to the exchange: the slot and the waterfall's parameters for it, sent by field name in the bid request. */
public class LiquidAdSlot {

    /**
     * Renaming any field changes the key sent to the server, because Gson writes fields under
     * their own names.
     */
    private long slotId;
    /**
     * appInfo, webInfo, plugin and orientation have no setters on the slot; only the Builder
     * writes them.
     */
    private String appInfo;
    private String webInfo;
    private boolean plugin;
    private int orientation;
    /**
     * Gson leaves null fields out by default, so unset text fields are missing from the request,
     * while numbers and booleans are always sent, as 0 or false when unset.
     */
    private String cache_time;
    private String cpm;
    private String rpm;
    private String wf_sort;
    private long valid_time;
    private String wf_switch;
    private String source;
    private String is_fs;
    private boolean is_force;
    private String unitId;
    private int rty_cn;
    private long startFetchTime;
    private int req_count;

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getCache_time() {
        return cache_time;
    }

    public void setCache_time(String cache_time) {
        this.cache_time = cache_time;
    }

    public String getCpm() {
        return cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }

    public String getWf_sort() {
        return wf_sort;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getWf_switch() {
        return wf_switch;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getIs_fs() {
        return is_fs;
    }

    public void setIs_fs(String is_fs) {
        this.is_fs = is_fs;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getRty_cn() {
        return rty_cn;
    }

    public void setRty_cn(int rty_cn) {
        this.rty_cn = rty_cn;
    }

    public long getStartFetchTime() {
        return startFetchTime;
    }

    public void setStartFetchTime(long startFetchTime) {
        this.startFetchTime = startFetchTime;
    }

    public int getReq_count() {
        return req_count;
    }

    public void setReq_count(int req_count) {
        this.req_count = req_count;
    }

    public static class Builder {
        /**
         * The Builder writes straight into this one slot, which build hands out.
         */
        private final LiquidAdSlot slot = new LiquidAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAppInfo(String appInfo) {
            slot.appInfo = appInfo;
            return this;
        }

        public Builder setWebInfo(String webInfo) {
            slot.webInfo = webInfo;
            return this;
        }

        public Builder setPlugin(boolean plugin) {
            slot.plugin = plugin;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        /**
         * Returns the same instance on each call, so builder calls after build still change a slot
         * already handed out.
         */
        public LiquidAdSlot build() {
            return slot;
        }
    }
}
