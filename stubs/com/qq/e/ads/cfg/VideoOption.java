/*
 * Stand-in for the GDT SDK's video options, which can't be had: it keeps what the app set.
 */
package com.qq.e.ads.cfg;

public class VideoOption {

    public boolean autoPlayMuted;
    public int autoPlayPolicy;

    public static class Builder {

        private final VideoOption option = new VideoOption();

        public Builder setAutoPlayMuted(boolean muted) {
            option.autoPlayMuted = muted;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            option.autoPlayPolicy = policy;
            return this;
        }

        public VideoOption build() {
            return option;
        }
    }
}
