/*
 * Stand-in for the Kuaishou SDK's ad data, which can't be had: the fields the project reads, under
 * their names (adOperationType 1: an app to install).
 */
package com.kwad.sdk.core.response.model;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {

    public AdBaseInfo adBaseInfo = new AdBaseInfo();
    public AdConversionInfo adConversionInfo = new AdConversionInfo();
    public AdvertiserInfo advertiserInfo = new AdvertiserInfo();
    public AdMaterialInfo adMaterialInfo = new AdMaterialInfo();

    public static class AdBaseInfo {
        public String adDescription;
        public String appPackageName;
        public String appName;
        public int adOperationType;
        public String appCategory;
        public String appVersion;
        public String corporationName;
        public String appIconUrl;
        public long creativeId;
    }

    public static class AdConversionInfo {
        public String appDownloadUrl;
    }

    public static class AdvertiserInfo {
        public String rawUserName;
        public long userId;
    }

    public static class AdMaterialInfo {
        public List<MaterialFeature> materialFeatureList = new ArrayList<>();

        public static class MaterialFeature {
            public String coverUrl;
            public String materialUrl;
            public int videoDuration;
            public long photoId;
            public String webpCoverUrl;
        }
    }
}
