package com.lannevel.adx.sdk.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad slot config the server sends, read by LiquidAdManager. */
public class AdSetting {

    public static class Data {

        /** The app's ad setting: rules for all slots, and one waterfall per slot (wf). Unset ids are -1. */
        public static class As {
            /**
             * -1 marks a slot the setting does not name. Check for it before looking for a wf with
             * that id.
             */
            public long biddingSlotId = -1;
            public long highestSlotId = -1;
            public long otherAdSlotId = -1;
            public long fullBiddingSlotId = -1;
            public long feedBiddingSlotId = -1;
            public long drawBiddingSlotId = -1;
            public long splashBiddingSlotId = -1;
            public long feedDialogSlotId = -1;
            public List<Long> slotIdBuff = new ArrayList<>();
            /**
             * Numbers the config leaves out stay 0, and flags stay false.
             */
            public int biddingCacheSize;
            public int newBiddingCacheSize;
            public int interBiddingCacheSize;
            public int feedBiddingCacheSize;
            public int bannerBiddingCacheSize;
            public int showCount;
            public int maxScore;
            public int lcnCount;
            public double lrqc;
            public double lcpc;
            public long hmpc;
            public boolean biddingJD;
            public boolean dropSwitch;
            public boolean highCpmInsert;
            public boolean highCpmReward;
            public boolean forbidPerm;
            public String bp = "";
            public String is_tf = "";
            /** Reload interval of this config, splash fetch timeout and install check delay, in ms. */
            public long requestSlotConfigTime;
            public long splashTimeout;
            public long installedStatusTime;
            /**
             * Lists and maps start empty, so a config without them reads as empty rather than
             * null.
             */
            public List<String> notSupportSdkList = new ArrayList<>();
            public List<String> uninstall_pkg_source = new ArrayList<>();
            public List<MovingList> movingList = new ArrayList<>();
            public List<DropReplaceID> dropReplaceID = new ArrayList<>();
            public List<Ermr> ermr = new ArrayList<>();
            /** The app's id per network ("gdt", "ks", ...). */
            public Map<String, String> appIds = new HashMap<>();
            /**
             * rfx may be null. It is the only nested object in As without a default.
             */
            public RfxEntity rfx;
            public List<Wf> wf = new ArrayList<>();

            /** One slot: its sizes, prices and flags, unit ids and slot types per network, and its source lists. */
            public static class Wf {
                /**
                 * Matched against the slot ids above. It stays -1 until the config sets it.
                 */
                public long id = -1;
                public int cacheSize;
                public int wfReqCount;
                public int retryCount;
                public double avgCpm;
                public int lowestCpm;
                public double feedRewardMultiple;
                public double removeErrorFeedProbability;
                public boolean fullScene;
                public boolean bf;
                /** Unit id per network ("gdt"), or per network and scene ("gdt_rw", "gdt_fs"). */
                public Map<String, String> units = new HashMap<>();
                /**
                 * A missing network gives null, not 0, and unboxing that null into an int throws.
                 */
                public Map<String, Integer> slotTypes = new HashMap<>();
                /**
                 * so is the waterfall list, while bso and bsoNew are bidding lists of the same
                 * entry type.
                 */
                public List<So> so = new ArrayList<>();
                public List<Bso> bso = new ArrayList<>();
                public List<Bso> bsoNew = new ArrayList<>();
                public List<FdWf> fdWf = new ArrayList<>();
                /** Waterfall entries per moving id. */
                public Map<String, List<So>> moving = new HashMap<>();
                /** Networks tried in turn ("__sdk__gdt", ..., "priority_ad") by the reward and full-screen waterfalls. */
                public List<String> backup = new ArrayList<>();
                public List<String> fsBackup = new ArrayList<>();

                /** A waterfall entry: network (id), unit (si), placement (pi), video type (vat), prices, position, valid time, slot type. */
                public static class So {
                    /**
                     * All strings start null here, unlike the "" defaults of AdItem.Bid, so check
                     * them before use.
                     */
                    private String id;
                    private String si;
                    private String pi;
                    private String vat;
                    /**
                     * Prices arrive as strings and must be parsed before they are compared.
                     */
                    private String cpm;
                    private String rpm;
                    private int pos;
                    private long vt;
                    private int st;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public String getPi() {
                        return pi;
                    }

                    public String getVat() {
                        return vat;
                    }

                    public String getCpm() {
                        return cpm;
                    }

                    public String getRpm() {
                        return rpm;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public int getSt() {
                        return st;
                    }
                }

                /** A bidding entry: network, unit and valid time. */
                public static class Bso {
                    /**
                     * Network, unit and valid time, like So, but with no prices or position.
                     */
                    private String id;
                    private String si;
                    private long vt;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public long getVt() {
                        return vt;
                    }
                }

                /** A network's (id) feed waterfall rule and the fill errors that block its unit. */
                public static class FdWf {
                    private String id;
                    private Fder fder;

                    public String getId() {
                        return id;
                    }

                    public Fder getFder() {
                        return fder;
                    }

                    public static class Fder {
                        /**
                         * er_cd is a single code here, while er_msg is a list and may be null.
                         */
                        private String er_cd;
                        private List<String> er_msg;

                        public String getEr_cd() {
                            return er_cd;
                        }

                        public List<String> getEr_msg() {
                            return er_msg;
                        }
                    }
                }
            }

            public static class MovingList {
                private boolean ismove;
                private String id;
                private int rty;

                public boolean isIsmove() {
                    return ismove;
                }

                public String getId() {
                    return id;
                }

                public int getRty() {
                    return rty;
                }
            }

            /** The units (sil, in turn, then back to si) that replace unit si after dpCnt drops. */
            public static class DropReplaceID {
                /**
                 * For example, with dpCnt 3, sil [a, b] and si c: after 3 drops a replaces c,
                 * after 3 more b does, then c comes back.
                 */
                private int dpCnt;
                private List<String> sil;
                private String si;

                public int getDpCnt() {
                    return dpCnt;
                }

                public List<String> getSil() {
                    return sil;
                }

                public String getSi() {
                    return si;
                }
            }

            /** The error codes of a network (id) that are reported, unless the message holds one of er_ms. */
            public static class Ermr {
                private String id;
                /**
                 * Here er_cd is a list, unlike the single er_cd of Fder. A null list means no
                 * codes.
                 */
                private List<String> er_cd;
                private List<String> er_ms;

                public String getId() {
                    return id;
                }

                public List<String> getEr_cd() {
                    return er_cd;
                }

                public List<String> getEr_ms() {
                    return er_ms;
                }
            }
        }
    }
}
