package com.lannevel.adx.sdk.entity;

import java.util.ArrayList;
import java.util.List;

/** The ad exchange server's answer to a bid request: the bids for the slot. */
public class AdItem {

    /**
     * An empty list, not null, until the answer fills it.
     */
    private List<Bid> bids = new ArrayList<>();

    public List<Bid> getBids() {
        return bids;
    }

    /**
     * One bid: an ad of the exchange (adSystem "" or "ownflow", with its native assets), or a
     * placeholder whose adSystem names another source to load instead. action tells what a click
     * does (3, 4, 5: download the app at clickUrl; else open clickUrl); backup lists the sources to
     * bid against it.
     */
    public static class Bid {
        /**
         * The strings start as "", so checks such as an empty adSystem need no null test.
         */
        private String uuid = "";
        private String adSystem = "";
        private String extraInfo = "";
        /**
         * Only 3, 4 and 5 mean a download. Every other value, including 0 when unset, opens
         * clickUrl.
         */
        private int action;
        private String clickUrl = "";
        /** How long a splash ad stays, in ms. */
        private long slotWaitTime;
        private List<String> backup = new ArrayList<>();
        /**
         * This is null for placeholder bids, and AdHelper.isValidBid treats that as no ad.
         */
        private Admnative admnative;

        public String getUuid() {
            return uuid;
        }

        public String getAdSystem() {
            return adSystem;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getAction() {
            return action;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public long getSlotWaitTime() {
            return slotWaitTime;
        }

        public List<String> getBackup() {
            return backup;
        }

        public Admnative getAdmnative() {
            return admnative;
        }

        public static class Admnative {
            private long adId;
            /**
             * isValidBid needs at least one asset here.
             */
            private List<Assets> assets = new ArrayList<>();

            public long getAdId() {
                return adId;
            }

            public List<Assets> getAssets() {
                return assets;
            }

            /** The ad's text and media; data is its description, duration the video's in seconds. */
            public static class Assets {
                private String title = "";
                private String data = "";
                /**
                 * The duration is in seconds as a double, for example 15.5 for a fifteen and a
                 * half second video.
                 */
                private double duration;
                private String logoUrl = "";
                private String videoUrl = "";
                /**
                 * img and img2 may be null when the ad has no image.
                 */
                private Img img;
                private Img img2;

                public String getTitle() {
                    return title;
                }

                public String getData() {
                    return data;
                }

                public double getDuration() {
                    return duration;
                }

                public String getLogoUrl() {
                    return logoUrl;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                public Img getImg() {
                    return img;
                }

                public Img getImg2() {
                    return img2;
                }

                public static class Img {
                    private String url = "";

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }
}
