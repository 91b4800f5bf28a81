/*
 * Stand-in for the common part of the Kuaishou SDK's ads, which can't be had: one ad of the
 * inventory, as the SDK's AdInfo; win notices (setBidEcpm) and exposure-failure reports are
 * recorded in notices.
 */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KsAdBase {

    /** The ad, from the inventory. */
    public final JSONObject ad;
    /** What the project told this ad, in order: "win ...", "loss ...". */
    public final List<String> notices = new ArrayList<>();
    final AdInfo info = new AdInfo();
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();

    KsAdBase(JSONObject ad) {
        this.ad = ad;
        mediaExtraInfo.put("llsid", UUID.randomUUID().toString());
        info.adBaseInfo.adDescription = ad.optString("title");
        info.adBaseInfo.appName = ad.optString("app_name");
        info.adBaseInfo.appPackageName = ad.optString("package");
        info.adBaseInfo.adOperationType = ad.optBoolean("app") ? 1 : 2;
        info.adConversionInfo.appDownloadUrl = ad.optString("link");
        AdInfo.AdMaterialInfo.MaterialFeature feature = new AdInfo.AdMaterialInfo.MaterialFeature();
        feature.coverUrl = ad.optString("img");
        feature.materialUrl = ad.optString("video");
        feature.videoDuration = ad.optInt("duration");
        info.adMaterialInfo.materialFeatureList.add(feature);
    }

    AdTemplate template() {
        AdTemplate template = new AdTemplate();
        template.adInfoList.add(info);
        return template;
    }

    public int getECPM() {
        return ad.optInt("ecpm");
    }

    /** 1: an app to install, 2: a landing page. */
    public int getInteractionType() {
        return info.adBaseInfo.adOperationType;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setBidEcpm(int ecpm, long highestLossEcpm) {
        notices.add("win " + ecpm + " " + highestLossEcpm);
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
        notices.add("loss " + status + " " + reason.winEcpm);
    }
}
