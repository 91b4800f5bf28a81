/*
 * Stand-in for the CSJ SDK's ad request, which can't be had: the unit id (code id), the number of
 * ads asked for, and the user id and extra data of a reward's server-side verification.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public String codeId;
    public int adCount = 1;
    public String userId;
    public String mediaExtra;

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mediaExtra = mediaExtra;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
