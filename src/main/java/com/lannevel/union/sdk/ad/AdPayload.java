/*
 * Turns ad objects loaded from several ad SDKs into flat AdPayload records, with the source field
 * tagging where each ad came from as "gdt", "tt", "ssp", "ks", "noah", "op" or "smb". Each static
 * factory builds a payload with a fresh random uuid and sets source and adType. It then follows a
 * chain of declared fields on the SDK object by reflection until it reaches an inner product
 * object, a JSONObject or a HashMap, and passes that to one of the shared private fill helpers.
 * Most reflection failures are caught and logged, so they leave a partly filled payload with its
 * defaults rather than an exception. Several gdt and tt factories then pass the payload to
 * AdFieldReader when AdFieldReader.needsFallback asks for it, and toString serialises a subset of
 * the fields to a JSON string.
 */
package com.lannevel.union.sdk.ad;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.noah.api.NativeAd;
import com.noah.api.RewardedVideoAd;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad payload
 */
public final class AdPayload {
  /**
   * Within this class, only the two-argument constructor sets this and unitId, copying them from
   * the caller.
   */
  public long slotId;
  /**
   * Short tag naming the SDK that produced the ad. Each factory sets it before any reflection, so
   * it is filled even when the ad argument is null.
   */
  public String source;
  public String buttonText;

  public String unitId;
  /**
   * Random UUID string created once per payload by the two-argument constructor. The no-argument
   * constructor leaves it null, and toString then omits it.
   */
  public String uuid;
  /**
   * Starts as an empty string, like most text fields here, so toString writes "" for it. Fields
   * left null, such as source, bxInfo or gdtAdType, are dropped from the JSON instead.
   */
  public String origin = "";
  public int layoutType;
  // ad placing style
  public int adType;
  public int bidType;
  private String appId;
  public String appInfo = "";
  public String webInfo = "";
  public String title = "";
  public String link = "";
  // pic
  public String img = "";
  /**
   * Not initialised, unlike img, so it stays null when no source supplies an icon.
   */
  public String iconUrl;
  // video part
  public String video = "";
  /**
   * Every filler stores the source's duration multiplied by 1000, so a creative reported as 15
   * yields 15000.0. It stays 0 when no duration was found.
   */
  public double videoDuration;
  /**
   * Filled by reflection only on the full gdt interstitial, gdt reward, op reward and tt bean
   * paths. Otherwise it stays an empty string.
   */
  public String demoUrl = "";
  public long expireTime = -1;
  public String serverData;
  public String extraInfo;

  /**
   * The meaning depends on the path. tt and ks factories store the SDK's getInteractionType, and
   * the ks ones may replace it with adOperationType. fillFromJsonAd stores the real_adtype value,
   * which some gdt factories then overwrite with getAdPatternType. Compare it only together with
   * source.
   */
  public int interactionType;
  public String packageName = "";
  public String appName = "";
  /**
   * Mostly true when a non-empty packageName was found. tt factories first set it from
   * interactionType == 4, and the ks full-screen and reward factories from interactionType == 1.
   * Later fill helpers may replace that first value.
   */
  public boolean isApp;
  public String appCategory;
  public String appVersion;
  public double rate = 0d;
  private double threshold = 0d;
  public int clickCount = 0;
  public int state;
  /**
   * Read from is_wechat_app_scheme in fillFromJsonAd, defaulting to 0 when the key is absent.
   */
  public int isWechatApp;
  public String corporationName;

  public int pageIndex = 1;
  public int priority;
  /**
   * Filled only by some gdt factories, from the SDK's getECPM after the reflective parsing, so it
   * stays 0 for other sources.
   */
  public int ecpm;
  public String ecpmLevel = "";
  /**
   * Stays -1 unless the tt media extras hold an Integer under "pro_type". A missing key makes the
   * unboxing cast throw, and that exception is swallowed.
   */
  public int proType = -1;
  public long validTime;
  public long createTime;
  /**
   * Kept as a string with default "-1" and written to the JSON as wf_sort.
   */
  public String wfSort = "-1";
  /**
   * JSON text built by fillFromKsAdInfo from creative, advertiser and material fields. No other
   * method here sets it, so toString omits bx_info for the other paths.
   */
  public String bxInfo;
  public String extraData = "";
  public int flags = 0;
  /**
   * Price values are kept as strings defaulting to "0"; of these, only cpm is serialised by
   * toString.
   */
  public String cpm = "0";
  public String floorPrice = "0";
  public String costPrice = "0";
  public String discount = "0";
  public String rank = "0";
  public String score = "0";
  // actUrl for bd
  public String actUrl;
  public String bidFloor = "0";
  public int maxCount;
  public boolean loaded;
  public boolean pending;
  public boolean reported;
  public boolean autoPlay;
  public int index;
  public int bidStatus;
  public boolean clickable;
  public boolean showing;
  public boolean closable;
  public int count;
  /**
   * The name() of an enum read reflectively by the full gdt interstitial, gdt reward and op reward
   * factories. It stays null when not found.
   */
  public String gdtAdType;
  /**
   * Taken from the SDK according to the source: "request_id" in tt media extras or gdt extra info,
   * "llsid" in ks media extras, getSessionId for noah, and the "request_id" ad data key for ssp
   * reward.
   */
  public String requestId;
  public String tagId;
  // the reward request's transaction uuid, reported as trans_uuid
  public String placementId;
  public float scale;
  public float weight;

  /**
   * Unlike the two-argument form, this creates no uuid, so uuid, slotId and unitId keep their
   * defaults.
   */
  public AdPayload() {
  }

  /**
   * Every call draws a new random UUID, so two payloads for the same slot and unit still get
   * distinct uuid values.
   */
  public AdPayload(long slotId, String unitId) {
    this.slotId = slotId;
    this.unitId = unitId;
    this.uuid = UUID.randomUUID().toString();
  }

  /**
   * Builds a gdt native payload by following fields a, e and then L (declared on the parent class
   * of the e value) to a JSONObject that fillFromJsonAd parses. A null adData returns with only
   * identity, source and adType set. If any link in the chain fails, the exception is logged and
   * parsing is skipped, but the public pattern type and ECPM values are still stored.
   * getAdPatternType also replaces the real_adtype value that fillFromJsonAd put in
   * interactionType.
   */
  public static AdPayload fromGdtNativeData(long slotId, String unitId, NativeUnifiedADData adData) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = 0;
    if (adData == null) {
      return payload;
    }
    try {
      Field a = adData.getClass().getDeclaredField("a");
      a.setAccessible(true);
      Object adDelegate = a.get(adData);
      Field e = adDelegate.getClass().getDeclaredField("e");
      e.setAccessible(true);
      Object rd = e.get(adDelegate);
      // getDeclaredField only sees fields declared on the exact class, so a field held by a parent
      // class has to be looked up through getSuperclass. The same pattern recurs throughout this
      // file.
      Field l = rd.getClass().getSuperclass().getDeclaredField("L");
      l.setAccessible(true);
      JSONObject ext = (JSONObject) l.get(rd);
      fillFromJsonAd(ext, payload);
    } catch (Exception e) {
      e.printStackTrace();
    }
    payload.interactionType = adData.getAdPatternType();
    payload.ecpm = adData.getECPM();
    payload.ecpmLevel = adData.getECPMLevel();
    payload.toString();
    return payload;
  }

  /**
   * Copies string fields from an ssp product object in four independent try groups, so a missing
   * field in one group does not stop the others. Inside a group, the first failure leaves the rest
   * of that group at their previous values. For example, a missing "w" leaves appName and link
   * unchanged. A null product does nothing.
   */
  private static void fillFromSspProduct(Object product, AdPayload payload) {
    if (product != null) {
      try {
        Field j = product.getClass().getDeclaredField("j");
        j.setAccessible(true);
        payload.title = (String) j.get(product);
      } catch (Exception e) {
      }
      try {
        Field pkgName = product.getClass().getDeclaredField("w");
        pkgName.setAccessible(true);
        payload.packageName = (String) pkgName.get(product);
        payload.isApp = !TextUtils.isEmpty(payload.packageName);

        Field appname = product.getClass().getDeclaredField("p");
        appname.setAccessible(true);
        payload.appName = (String) appname.get(product);

        Field curl = product.getClass().getDeclaredField("C");
        curl.setAccessible(true);
        payload.link = (String) curl.get(product);
      } catch (Exception e) {
      }
      try {
        Field image = product.getClass().getDeclaredField("m");
        image.setAccessible(true);
        payload.img = (String) image.get(product);

        Field iconUrl = product.getClass().getDeclaredField("l");
        iconUrl.setAccessible(true);
        payload.iconUrl = (String) iconUrl.get(product);
      } catch (Exception e) {
      }
      try {
        Field video = product.getClass().getDeclaredField("x");
        video.setAccessible(true);
        payload.video = (String) video.get(product);

        Field videoDuration = product.getClass().getDeclaredField("L");
        videoDuration.setAccessible(true);
        // The cast unboxes an Integer, so a null or non-Integer value throws and is swallowed with
        // video already set. A value of 30 becomes 30000.0.
        payload.videoDuration = ((int) videoDuration.get(product)) * 1000;
      } catch (Exception e) {

      }
    }
  }

  /**
   * Parses an ssp JSON object that uses short keys. The title joins "tit" and "desc" with a colon,
   * so tit "A" and desc "B" give "A:B", and two missing keys give ":". Missing keys default to ""
   * and a missing duration to 0, so every call with a non-null object overwrites all these fields.
   * A null object leaves the payload untouched.
   */
  private static void fillFromJsonExt(JSONObject product, AdPayload payload) {
    if (product != null) {
      String title = product.optString("tit", "");
      String desc = product.optString("desc", "");
      payload.title = title + ":" + desc;

      payload.packageName = product.optString("apk_name", "");
      payload.appName = product.optString("appname", "");
      payload.link = product.optString("curl", "");
      payload.isApp = !TextUtils.isEmpty(payload.packageName);

      payload.img = product.optString("w_picurl", "");
      payload.video = product.optString("vurl", "");
      payload.videoDuration = product.optDouble("duration", 0d) * 1000d;
    }
  }

  /**
   * Reads a ks AdInfo only through getFieldValue by field name, collecting creative, advertiser
   * and material details into a local JSONObject that becomes bxInfo at the end. Each value passes
   * through String.valueOf, so a field that getFieldValue returns as null is stored as the text
   * "null". A single catch covers the whole body, so the first exception stops all later reads and
   * leaves bxInfo unassigned.
   */
  private static void fillFromKsAdInfo(Object adInfo, AdPayload payload) {
    try {
      JSONObject bxInfo = new JSONObject();
      Object baseInfo = getFieldValue(adInfo, "adBaseInfo");
      if (baseInfo != null) {
        payload.title = String.valueOf(getFieldValue(baseInfo, "adDescription"));
        payload.packageName = String.valueOf(getFieldValue(baseInfo, "appPackageName"));
        payload.isApp = !TextUtils.isEmpty(String.valueOf(getFieldValue(baseInfo, "appPackageName")));
        payload.appName = String.valueOf(getFieldValue(baseInfo, "appName"));
        // The Integer cast of a null result is unboxed into an int and throws. That jumps to the
        // final catch before the conversion, advertiser, material and bxInfo steps run.
        payload.interactionType = (Integer) getFieldValue(baseInfo, "adOperationType");

        payload.appCategory = String.valueOf(getFieldValue(baseInfo, "appCategory"));
        bxInfo.put("creativeId", String.valueOf(getFieldValue(baseInfo, "creativeId")));
        bxInfo.put("corporationName", String.valueOf(getFieldValue(baseInfo, "corporationName")));
        payload.appVersion = String.valueOf(getFieldValue(baseInfo, "appVersion"));
        payload.corporationName = String.valueOf(getFieldValue(baseInfo, "corporationName"));

        payload.iconUrl = String.valueOf(getFieldValue(baseInfo, "appIconUrl"));
      }
      Object conversionInfo = getFieldValue(adInfo, "adConversionInfo");
      if (conversionInfo != null) {
        payload.link = String.valueOf(getFieldValue(conversionInfo, "appDownloadUrl"));
      }
      Object advertiserInfo = getFieldValue(adInfo, "advertiserInfo");
      if (advertiserInfo != null) {
        bxInfo.put("rawUserName", String.valueOf(getFieldValue(advertiserInfo, "rawUserName")));
        bxInfo.put("bx_userId", String.valueOf(getFieldValue(advertiserInfo, "userId")));
      }
      Object materialInfo = getFieldValue(adInfo, "adMaterialInfo");
      if (materialInfo != null) {
        // Only the first material entry supplies the image, video and duration. An empty or
        // missing list leaves them as they were.
        List list = (List) getFieldValue(materialInfo, "materialFeatureList");
        if (list != null && !list.isEmpty()) {
          Object info = list.get(0);
          payload.img = String.valueOf(getFieldValue(info, "coverUrl"));
          payload.video = String.valueOf(getFieldValue(info, "materialUrl"));
          // The same unboxing rule applies here: a duration of 6 becomes 6000.0, while a missing
          // one aborts the remaining steps.
          payload.videoDuration = ((int) getFieldValue(info, "videoDuration")) * 1000;
          bxInfo.put("photoId", String.valueOf(getFieldValue(info, "photoId")));
          bxInfo.put("webpCoverUrl", String.valueOf(getFieldValue(info, "webpCoverUrl")));
        }
      }
      // Keys are added only when their owning object existed, so this JSON holds between zero and
      // six entries. It is assigned only if no earlier step threw.
      payload.bxInfo = bxInfo.toString();
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * There is no ad object to read, so the payload carries only slot, unit, uuid, source "smb" and
   * adType 2.
   */
  public static AdPayload fromSmbSlot(long slotId, String unitId) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "smb";
    payload.adType = 2;
    return payload;
  }

  /**
   * Builds a tt full-screen payload whose adType comes from the caller's pageIndex instead of a
   * fixed value. Media extras give proType, requestId and tagId, and fields h and bj then lead to
   * the bean for fillFromTtBean. The AdFieldReader check sits outside the null test and after
   * toString, so it runs whether or not reflection succeeded.
   */
  public static AdPayload fromTtFullScreenVideo(long slotId, String unitId, int pageIndex, TTFullScreenVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "tt";
    payload.adType = pageIndex;
    if (ad != null) {
      payload.interactionType = ad.getInteractionType();
      payload.isApp = payload.interactionType == 4;

      Map<String, Object> extras = ad.getMediaExtraInfo();
      try {
        // pro_type must be stored as an Integer. A missing key, another type or null extras throw
        // here, which leaves only proType at -1.
        payload.proType = (int) extras.get("pro_type");
      } catch (Exception igo) {
      }
      try {
        // These casts throw if the extras hold non-String values, and that also skips the
        // reflective part of this block.
        payload.requestId = (String) ad.getMediaExtraInfo().get("request_id");
        payload.tagId = (String) ad.getMediaExtraInfo().get("tag_id");
        Field h = ad.getClass().getDeclaredField("h");
        h.setAccessible(true);
        Object we = h.get(ad);
        Field bj = we.getClass().getDeclaredField("bj");
        bj.setAccessible(true);
        Object productWrapper = bj.get(we);
        fillFromTtBean(productWrapper, payload);
      } catch (Exception e) {
        e.getMessage();
        e.printStackTrace();
      }
    }
    payload.toString();
    if (AdFieldReader.needsFallback(payload)) {
      AdFieldReader.fillFromCsjFullScreen(ad, payload);
    }
    return payload;
  }

  /**
   * Works like the full-screen factory but has two routes to the tt bean. The first is h then bj.
   * If that fails, the second is mk then u, declared two classes above the mk value. AdFieldReader
   * is consulted only in the outer catch, that is, when both routes, the extras casts or
   * fillFromTtBean threw. A null ad returns early with no fallback.
   */
  public static AdPayload fromTtNativeExpress(long slotId, String unitId, int pageIndex, TTNativeExpressAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "tt";
    payload.adType = pageIndex;
    if (ad == null) {
      return payload;
    }
    payload.interactionType = ad.getInteractionType();
    payload.isApp = payload.interactionType == 4;

    Map<String, Object> extras = ad.getMediaExtraInfo();
    try {
      payload.proType = (int) extras.get("pro_type");
    } catch (Exception igo) {
    }
    try {
      payload.requestId = (String) ad.getMediaExtraInfo().get("request_id");
      payload.tagId = (String) ad.getMediaExtraInfo().get("tag_id");

      Object productWrapper;
      try {
        Field h = ad.getClass().getDeclaredField("h");
        h.setAccessible(true);
        Object we = h.get(ad);
        Field bj = we.getClass().getDeclaredField("bj");
        bj.setAccessible(true);
        productWrapper = bj.get(we);
      } catch (Exception e) {
        e.getMessage();
        // This second route is tried only after the first threw. An exception here goes to the
        // outer catch.
        Field mk = ad.getClass().getDeclaredField("mk");
        mk.setAccessible(true);
        Object mf = mk.get(ad);
        Field u = mf.getClass().getSuperclass().getSuperclass().getDeclaredField("u");
        u.setAccessible(true);
        productWrapper = u.get(mf);
      }
      // fillFromTtBean lets failures from its last, unguarded block escape, and they land in the
      // catch below.
      fillFromTtBean(productWrapper, payload);
    } catch (Exception e) {
      e.getMessage();
      if (AdFieldReader.needsFallback(payload)) {
        AdFieldReader.fillFromCsjNativeExpress(ad, payload);
      }
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds an ssp interstitial payload. The product is fetched from mNativeInterstitialAdProd and
   * then D, looking for D first on the parent class of that value and then on its own class. If
   * both lookups fail, the payload is returned with only identity fields. The product is then read
   * with the same field names as fillFromSspProduct, except that the duration comes from "J"
   * rather than "L".
   */
  public static AdPayload fromSspInterstitial(long slotId, String unitId, ExpressInterstitialAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ssp";
    payload.adType = 3;
    if (ad == null) {
      return payload;
    }
    Object product;
    try {
      Field field = ad.getClass().getDeclaredField("mNativeInterstitialAdProd");
      field.setAccessible(true);
      Object sspMfH = field.get(ad);
      Field disk = sspMfH.getClass().getSuperclass().getDeclaredField("D");
      disk.setAccessible(true);
      product = disk.get(sspMfH);
    } catch (Exception e) {
      try {
        e.getMessage();
        Field field = ad.getClass().getDeclaredField("mNativeInterstitialAdProd");
        field.setAccessible(true);
        Object sspMfH = field.get(ad);
        Field disk = sspMfH.getClass().getDeclaredField("D");
        disk.setAccessible(true);
        product = disk.get(sspMfH);
      } catch (Exception e1) {
        e1.getMessage();
        e1.printStackTrace();
        payload.toString();
        return payload;
      }
    }
    if (product != null) {
      try {
        Field j = product.getClass().getDeclaredField("j");
        j.setAccessible(true);
        payload.title = (String) j.get(product);
      } catch (Exception e) {
      }
      try {
        Field pkgName = product.getClass().getDeclaredField("w");
        pkgName.setAccessible(true);
        payload.packageName = (String) pkgName.get(product);
        payload.isApp = !TextUtils.isEmpty(payload.packageName);

        Field appname = product.getClass().getDeclaredField("p");
        appname.setAccessible(true);
        payload.appName = (String) appname.get(product);

        Field curl = product.getClass().getDeclaredField("C");
        curl.setAccessible(true);
        payload.link = (String) curl.get(product);
      } catch (Exception e) {
      }
      try {
        Field image = product.getClass().getDeclaredField("m");
        image.setAccessible(true);
        payload.img = (String) image.get(product);

        Field iconUrl = product.getClass().getDeclaredField("l");
        iconUrl.setAccessible(true);
        payload.iconUrl = (String) iconUrl.get(product);
      } catch (Exception e) {
      }
      try {
        Field video = product.getClass().getDeclaredField("x");
        video.setAccessible(true);
        payload.video = (String) video.get(product);

        Field videoDuration = product.getClass().getDeclaredField("J");
        videoDuration.setAccessible(true);
        payload.videoDuration = ((int) videoDuration.get(product)) * 1000;
      } catch (Exception e) {
      }
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds an ssp express payload from the JSONObject in field ah of the h value, parsed by
   * fillFromJsonExt. The public getAdData().getAppPackage() supplies the package only when the
   * JSON gave none. Because it sits inside the same try, it is skipped whenever the reflective
   * steps threw.
   */
  public static AdPayload fromSspExpressResponse(long slotId, String unitId, ExpressResponse adData) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ssp";
    payload.adType = 3;
    try {
      if (adData != null) {
        Field field = adData.getClass().getDeclaredField("h");
        field.setAccessible(true);
        Object sspMfH = field.get(adData);
        Field disk = sspMfH.getClass().getDeclaredField("ah");
        disk.setAccessible(true);
        JSONObject jsonP = (JSONObject) disk.get(sspMfH);
        fillFromJsonExt(jsonP, payload);
        if (adData.getAdData() != null && TextUtils.isEmpty(payload.packageName)) {
          payload.packageName = adData.getAdData().getAppPackage();
          payload.isApp = !TextUtils.isEmpty(payload.packageName);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds an ssp native payload from the JSONObject in field y of the a value. isApp is then set
   * from the public getAppPackage, outside the try. That replaces whatever fillFromJsonExt derived
   * and still runs when reflection failed, although packageName itself is not touched there.
   */
  public static AdPayload fromSspNativeResponse(long slotId, String unitId, NativeResponse adData) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ssp";
    payload.adType = 3;
    try {
      if (adData != null) {
        Field field = adData.getClass().getDeclaredField("a");
        field.setAccessible(true);
        Object sspMfH = field.get(adData);
        Field disk = sspMfH.getClass().getDeclaredField("y");
        disk.setAccessible(true);
        JSONObject jsonP = (JSONObject) disk.get(sspMfH);

        fillFromJsonExt(jsonP, payload);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (adData != null) {
      payload.isApp = !TextUtils.isEmpty(adData.getAppPackage());
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds an ssp reward payload. act_url and request_id come from getAdDataForKey in separate try
   * blocks, and a null request_id throws on toString, leaving requestId null. The product is
   * reached through mAdProd and B and read by fillFromSspProduct, whose result does not depend on
   * the other two blocks.
   */
  public static AdPayload fromSspRewardVideo(long slotId, String unitId, RewardVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ssp";
    payload.adType = 3;
    if (ad == null) {
      return payload;
    }
    try {
      payload.actUrl = (String) ad.getAdDataForKey("act_url");
    } catch (Exception e) {

    }
    try {
      Field field = ad.getClass().getDeclaredField("mAdProd");
      field.setAccessible(true);
      Object sspMfH = field.get(ad);
      Field disk = sspMfH.getClass().getDeclaredField("B");
      disk.setAccessible(true);
      Object product = disk.get(sspMfH);
      fillFromSspProduct(product, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    try {
      payload.requestId = ad.getAdDataForKey("request_id").toString();
    } catch (Exception igg) {

    }
    payload.toString();
    return payload;
  }

  /**
   * Has the same shape as the ssp reward factory but reads the product from field Q of mAdProd and
   * sets no request or action data.
   */
  public static AdPayload fromSspSplash(long slotId, String unitId, SplashAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ssp";
    payload.adType = 2;
    if (ad == null) {
      return payload;
    }
    try {
      Field field = ad.getClass().getDeclaredField("mAdProd");
      field.setAccessible(true);
      Object sspMfH = field.get(ad);
      Field disk = sspMfH.getClass().getDeclaredField("Q");
      disk.setAccessible(true);
      Object product = disk.get(sspMfH);
      fillFromSspProduct(product, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a tt splash payload, looking up bj on the parent class of the h value, unlike the
   * full-screen factory. When reflection fails, AdFieldReader may be consulted in the catch. The
   * check after toString then runs again, so fillFromCsjSplash runs a second time only if
   * needsFallback still reports true.
   */
  public static AdPayload fromTtSplash(long slotId, String unitId, CSJSplashAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "tt";
    payload.adType = 2;
    if (ad != null) {
      payload.interactionType = ad.getInteractionType();
      payload.isApp = payload.interactionType == 4;
      Map<String, Object> extras = ad.getMediaExtraInfo();
      try {
        payload.proType = (int) extras.get("pro_type");
      } catch (Exception igo) {
      }
      try {
        payload.requestId = (String) ad.getMediaExtraInfo().get("request_id");
        payload.tagId = (String) ad.getMediaExtraInfo().get("tag_id");
        Field h = ad.getClass().getDeclaredField("h");
        h.setAccessible(true);
        Object we = h.get(ad);
        Field bj = we.getClass().getSuperclass().getDeclaredField("bj");
        bj.setAccessible(true);
        Object productWrapper = bj.get(we);
        fillFromTtBean(productWrapper, payload);
      } catch (Exception e) {
        e.getMessage();
        e.printStackTrace();
        if (AdFieldReader.needsFallback(payload)) {
          AdFieldReader.fillFromCsjSplash(ad, payload);
        }
      }
    }
    payload.toString();
    if (AdFieldReader.needsFallback(payload)) {
      AdFieldReader.fillFromCsjSplash(ad, payload);
    }
    return payload;
  }

  /**
   * Builds a tt feed payload, trying three routes to the tt bean in turn. The routes are: h then
   * vq on its own class, h then vq on its parent class, and h then a bj field looked up two
   * classes above the ad's class. If all three fail, productWrapper keeps the last value assigned
   * to it. That is either null, which fillFromTtBean ignores, or the h value itself. No
   * AdFieldReader step is used here.
   */
  public static AdPayload fromTtFeed(long slotId, String unitId, TTFeedAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "tt";
    payload.adType = 0;
    if (ad == null) {
      return payload;
    }
    payload.interactionType = ad.getInteractionType();
    payload.isApp = payload.interactionType == 4;
    Map<String, Object> extras = ad.getMediaExtraInfo();
    try {
      payload.proType = (int) extras.get("pro_type");
    } catch (Exception igo) {
    }
    try {
      payload.requestId = (String) ad.getMediaExtraInfo().get("request_id");
      payload.tagId = (String) ad.getMediaExtraInfo().get("tag_id");

      Object productWrapper = null;
      try {
        Field msk = ad.getClass().getDeclaredField("h");
        msk.setAccessible(true);
        productWrapper = msk.get(ad);
        Field mDvP = productWrapper.getClass().getDeclaredField("vq");
        mDvP.setAccessible(true);
        productWrapper = mDvP.get(productWrapper);
      } catch (Exception e2) {
        e2.getMessage();
        try {
          Field msk = ad.getClass().getDeclaredField("h");
          msk.setAccessible(true);
          productWrapper = msk.get(ad);
          Field mDvP = productWrapper.getClass().getSuperclass().getDeclaredField("vq");
          mDvP.setAccessible(true);
          productWrapper = mDvP.get(productWrapper);
        } catch (Exception mnk) {
          e2.getMessage();
          try {
            Field msk = ad.getClass().getDeclaredField("h");
            msk.setAccessible(true);
            productWrapper = msk.get(ad);
            Field mDvP = ad.getClass().getSuperclass().getSuperclass().getDeclaredField("bj");
            mDvP.setAccessible(true);
            productWrapper = mDvP.get(productWrapper);
          } catch (Exception ukt) {
          }
        }
      }
      fillFromTtBean(productWrapper, payload);
    } catch (Exception e) {
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a tt reward payload with three routes to the bean: h then bj, a then a then bj, and h
   * then bj on the parent class. The third route has no catch of its own, so its failure reaches
   * the outer catch and fillFromTtBean is skipped. The AdFieldReader check after toString runs in
   * all cases, including a null ad.
   */
  public static AdPayload fromTtRewardVideo(long slotId, String unitId, TTRewardVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "tt";
    payload.adType = 3;
    if (ad != null) {
      payload.interactionType = ad.getInteractionType();
      payload.isApp = payload.interactionType == 4;

      Map<String, Object> extras = ad.getMediaExtraInfo();
      try {
        payload.proType = (int) extras.get("pro_type");
      } catch (Exception igo) {
      }
      try {
        payload.requestId = (String) ad.getMediaExtraInfo().get("request_id");
        payload.tagId = (String) ad.getMediaExtraInfo().get("tag_id");

        Object we = null;
        try {
          Field h = ad.getClass().getDeclaredField("h");
          h.setAccessible(true);
          we = h.get(ad);
          Field bj = we.getClass().getDeclaredField("bj");
          bj.setAccessible(true);
          we = bj.get(we);
        } catch (Exception e2) {
          try {
            Field msk = ad.getClass().getDeclaredField("a");
            msk.setAccessible(true);
            Object mDv = msk.get(ad);
            Field mDvP = mDv.getClass().getDeclaredField("a");
            mDvP.setAccessible(true);
            Object mdD = mDvP.get(mDv);
            Field bj = mdD.getClass().getDeclaredField("bj");
            bj.setAccessible(true);
            we = bj.get(mdD);
          } catch (Exception e3) {
            Field h2 = ad.getClass().getDeclaredField("h");
            h2.setAccessible(true);
            we = h2.get(ad);
            Field bj = we.getClass().getSuperclass().getDeclaredField("bj");
            bj.setAccessible(true);
            we = bj.get(we);
          }
        }

        fillFromTtBean(we, payload);
      } catch (Exception e) {
        e.getMessage();
        e.printStackTrace();
      }
    }
    payload.toString();
    if (AdFieldReader.needsFallback(payload)) {
      AdFieldReader.fillFromCsjReward(ad, payload);
    }
    return payload;
  }

  /**
   * Builds an "op" reward payload by walking mRewardVideoAdImpl and b, then field o on that
   * object's class or its parent. An inner try moves to the o value and reads an enum from a1 into
   * gdtAdType and V0 into demoUrl. If reading o itself throws, msp stays at the b value. The JSON
   * comes from L on msp's parent class, or from K there when L holds null.
   */
  public static AdPayload fromHeytapRewardVideo(long slotId, String unitId, com.heytap.msp.mobad.api.ad.RewardVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "op";
    payload.adType = 3;
    if (ad == null) {
      return payload;
    }
    try {
      Field implField = ad.getClass().getDeclaredField("mRewardVideoAdImpl");
      implField.setAccessible(true);
      Object impl = implField.get(ad);

      Field mspField = impl.getClass().getDeclaredField("b");
      mspField.setAccessible(true);
      Object msp = mspField.get(impl);
      Field field = null;
      try {
        field = msp.getClass().getDeclaredField("o");
        field.setAccessible(true);
      } catch (Exception e) {
        field = msp.getClass().getSuperclass().getDeclaredField("o");
        field.setAccessible(true);
      }
      try {
        msp = field.get(msp);

        Field adTypeField = msp.getClass().getDeclaredField("a1");
        adTypeField.setAccessible(true);
        Object adType = adTypeField.get(msp);

        payload.gdtAdType = ((Enum) adType).name();

        Field v0 = msp.getClass().getDeclaredField("V0");
        v0.setAccessible(true);
        payload.demoUrl = (String) v0.get(msp);
      } catch (Exception ex) {
      }
      Field field2 = msp.getClass().getSuperclass().getDeclaredField("L");
      field2.setAccessible(true);
      JSONObject productExt = (JSONObject) field2.get(msp);
      if (productExt == null) {
        field2 = msp.getClass().getSuperclass().getDeclaredField("K");
        field2.setAccessible(true);
      }
      // fillFromJsonAd does nothing when the chosen field holds null.
      fillFromJsonAd((JSONObject) field2.get(msp), payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a ks draw payload from the AdTemplate in mAdTemplate, using its typed fields directly.
   * A value that is not an AdTemplate returns early, and an empty adInfoList makes get(0) throw,
   * which is caught. interactionType is first taken from getInteractionType and then replaced by
   * adOperationType when adBaseInfo is present. Only the first material feature supplies img,
   * video and videoDuration, with the duration multiplied by 1000.
   */
  public static AdPayload fromKsDraw(long slotId, String unitId, KsDrawAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ks";
    payload.adType = 0;
    if (ad == null) {
      return payload;
    }
    try {
      payload.interactionType = ad.getInteractionType();
      Field mAdTemplate = ad.getClass().getDeclaredField("mAdTemplate");
      mAdTemplate.setAccessible(true);
      Object adObj = mAdTemplate.get(ad);
      if (!(adObj instanceof AdTemplate)) {
        payload.toString();
        return payload;
      }
      AdTemplate template = (AdTemplate) adObj;
      AdInfo adInfo = template.adInfoList.get(0);
      if (adInfo != null && adInfo.adBaseInfo != null) {
        payload.title = adInfo.adBaseInfo.adDescription;
        payload.packageName = adInfo.adBaseInfo.appPackageName;
        payload.isApp = !TextUtils.isEmpty(adInfo.adBaseInfo.appPackageName);
        payload.appName = adInfo.adBaseInfo.appName;
        payload.interactionType = adInfo.adBaseInfo.adOperationType;

        payload.appCategory = adInfo.adBaseInfo.appCategory;
        payload.appVersion = adInfo.adBaseInfo.appVersion;
        payload.corporationName = adInfo.adBaseInfo.corporationName;

        payload.iconUrl = adInfo.adBaseInfo.appIconUrl;
      }
      if (adInfo != null && adInfo.adConversionInfo != null)
        payload.link = adInfo.adConversionInfo.appDownloadUrl;
      if (adInfo != null && adInfo.adMaterialInfo != null &&
        adInfo.adMaterialInfo.materialFeatureList != null
        && adInfo.adMaterialInfo.materialFeatureList.size() > 0) {
        payload.img = adInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
        payload.video = adInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
        payload.videoDuration = adInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a ks feed payload. mAdInfo is read through getFieldValue and accepted only when its
   * runtime class name is exactly AdInfo, so a subclass is skipped. A null value throws on
   * getClass and is logged. llsid from the media extras becomes requestId in a separate block, so
   * it is set even when the first block failed.
   */
  public static AdPayload fromKsFeed(long slotId, String unitId, KsFeedAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ks";
    payload.adType = 0;
    if (ad == null) {
      return payload;
    }
    try {
      payload.interactionType = ad.getInteractionType();
      Object adInfo = getFieldValue(ad, "mAdInfo");
      if (adInfo.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
        fillFromKsAdInfo(adInfo, payload);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      Object raw = ad.getMediaExtraInfo().get("llsid");
      if (raw != null) {
        payload.requestId = raw.toString();
      }
    } catch (Exception e) {
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a ks full-screen payload. isApp starts as getInteractionType() == 1, and
   * fillFromKsAdInfo may then replace it. The template's adInfoList is read reflectively, and
   * every non-null entry is passed to fillFromKsAdInfo in order. A later entry therefore
   * overwrites fields an earlier one set, and bxInfo comes from the last entry that completed.
   */
  public static AdPayload fromKsFullScreenVideo(long slotId, String unitId, KsFullScreenVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ks";
    payload.adType = 3;
    if (ad == null) {
      return payload;
    }
    try {
      payload.interactionType = ad.getInteractionType();
      payload.isApp = ad.getInteractionType() == 1;
      Object adTemplate = getFieldValue(ad, "mAdTemplate");
      if (adTemplate.getClass().getName().equals("com.kwad.sdk.core.response.model.AdTemplate")) {
        Field infos = adTemplate.getClass().getDeclaredField("adInfoList");
        infos.setAccessible(true);
        ArrayList<Object> adInfos = (ArrayList<Object>) infos.get(adTemplate);
        if (adInfos != null && !adInfos.isEmpty()) {
          for (Object adInfo : adInfos) {
            if (adInfo != null) {
              fillFromKsAdInfo(adInfo, payload);
            }
          }
        }
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    try {
      Object raw = ad.getMediaExtraInfo().get("llsid");
      if (raw != null) {
        payload.requestId = raw.toString();
      }
    } catch (Exception e) {
    }
    payload.toString();
    return payload;
  }

  /**
   * Follows the same steps and edge cases as fromKsDraw, with adType 0, and reads no requestId.
   */
  public static AdPayload fromKsInterstitial(long slotId, String unitId, KsInterstitialAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ks";
    payload.adType = 0;
    if (ad == null) {
      return payload;
    }
    try {
      payload.interactionType = ad.getInteractionType();
      Field mAdTemplate = ad.getClass().getDeclaredField("mAdTemplate");
      mAdTemplate.setAccessible(true);
      Object adObj = mAdTemplate.get(ad);
      if (!(adObj instanceof AdTemplate)) {
        payload.toString();
        return payload;
      }
      AdTemplate template = (AdTemplate) adObj;
      AdInfo adInfo = template.adInfoList.get(0);
      if (adInfo != null && adInfo.adBaseInfo != null) {
        payload.title = adInfo.adBaseInfo.adDescription;
        payload.packageName = adInfo.adBaseInfo.appPackageName;
        payload.isApp = !TextUtils.isEmpty(adInfo.adBaseInfo.appPackageName);
        payload.appName = adInfo.adBaseInfo.appName;
        payload.interactionType = adInfo.adBaseInfo.adOperationType;

        payload.appCategory = adInfo.adBaseInfo.appCategory;
        payload.appVersion = adInfo.adBaseInfo.appVersion;
        payload.corporationName = adInfo.adBaseInfo.corporationName;

        payload.iconUrl = adInfo.adBaseInfo.appIconUrl;

      }
      if (adInfo != null && adInfo.adConversionInfo != null) {
        payload.link = adInfo.adConversionInfo.appDownloadUrl;
      }
      if (adInfo != null && adInfo.adMaterialInfo != null && adInfo.adMaterialInfo.materialFeatureList != null
        && adInfo.adMaterialInfo.materialFeatureList.size() > 0) {
        payload.img = adInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
        payload.video = adInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
        payload.videoDuration = adInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Works like fromKsFeed but with adType 3, and isApp is first set from getInteractionType() ==
   * 1.
   */
  public static AdPayload fromKsRewardVideo(long slotId, String unitId, KsRewardVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ks";
    payload.adType = 3;
    if (ad == null) {
      return payload;
    }
    try {
      payload.interactionType = ad.getInteractionType();
      payload.isApp = ad.getInteractionType() == 1;
      Object adInfo = getFieldValue(ad, "mAdInfo");
      if (adInfo.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
        fillFromKsAdInfo(adInfo, payload);
      }
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    try {
      Object raw = ad.getMediaExtraInfo().get("llsid");
      if (raw != null) {
        payload.requestId = raw.toString();
      }
    } catch (Exception e) {
    }
    payload.toString();
    return payload;
  }

  /**
   * Works like fromKsDraw with adType 2, then reads llsid into requestId in its own block. That
   * block runs unless the early return for a non-AdTemplate value was taken.
   */
  public static AdPayload fromKsSplash(long slotId, String unitId, KsSplashScreenAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "ks";
    payload.adType = 2;
    if (ad == null) {
      return payload;
    }
    try {
      payload.interactionType = ad.getInteractionType();
      Field mAdTemplate = ad.getClass().getDeclaredField("mAdTemplate");
      mAdTemplate.setAccessible(true);

      Object adObj = mAdTemplate.get(ad);
      if (!(adObj instanceof AdTemplate)) {
        payload.toString();
        return payload;
      }
      AdTemplate template = (AdTemplate) adObj;
      AdInfo adInfo = template.adInfoList.get(0);
      if (adInfo != null && adInfo.adBaseInfo != null) {
        payload.title = adInfo.adBaseInfo.adDescription;
        payload.packageName = adInfo.adBaseInfo.appPackageName;
        payload.appName = adInfo.adBaseInfo.appName;
        payload.isApp = !TextUtils.isEmpty(adInfo.adBaseInfo.appPackageName);
        payload.interactionType = adInfo.adBaseInfo.adOperationType;

        payload.appCategory = adInfo.adBaseInfo.appCategory;
        payload.appVersion = adInfo.adBaseInfo.appVersion;
        payload.corporationName = adInfo.adBaseInfo.corporationName;

        payload.iconUrl = adInfo.adBaseInfo.appIconUrl;
      }
      if (adInfo != null && adInfo.adConversionInfo != null) {
        payload.link = adInfo.adConversionInfo.appDownloadUrl;
      }
      if (adInfo != null && adInfo.adMaterialInfo != null && adInfo.adMaterialInfo.materialFeatureList != null
        && adInfo.adMaterialInfo.materialFeatureList.size() > 0) {
        payload.img = adInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
        payload.video = adInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
        payload.videoDuration = adInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      Object raw = ad.getMediaExtraInfo().get("llsid");
      if (raw != null) {
        payload.requestId = raw.toString();
      }
    } catch (Exception e) {
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a noah native payload. The session id and download APK info are read through the public
   * API first. The chain mNativeAssets, mAssets, a, bX and mMap then yields an Integer-keyed
   * HashMap for fillFromMap, which can overwrite appName, appVersion, iconUrl and corporationName
   * from its ad content. A failure in the chain is logged and leaves the public values in place.
   */
  public static AdPayload fromNoahNative(long slotId, String unitId, NativeAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "noah";
    payload.adType = 2;
    if (ad == null) {
      return payload;
    }
    try {
      payload.requestId = ad.getSessionId();
      if (ad.getDownloadApkInfo() != null) {
        payload.appName = ad.getDownloadApkInfo().appName;
        payload.appVersion = ad.getDownloadApkInfo().versionName;
        payload.iconUrl = ad.getDownloadApkInfo().iconUrl;
        payload.corporationName = ad.getDownloadApkInfo().authorName;
      }
      Field mNativeAssets = ad.getClass().getDeclaredField("mNativeAssets");
      mNativeAssets.setAccessible(true);

      Object assets = mNativeAssets.get(ad);
      Field mAssets = assets.getClass().getDeclaredField("mAssets");
      mAssets.setAccessible(true);

      assets = mAssets.get(assets);
      Field a = assets.getClass().getDeclaredField("a");
      a.setAccessible(true);
      assets = a.get(assets);
      Field bX = assets.getClass().getDeclaredField("bX");
      bX.setAccessible(true);
      assets = bX.get(assets);
      Field mMap = assets.getClass().getDeclaredField("mMap");
      mMap.setAccessible(true);
      HashMap<Integer, Object> map = (HashMap<Integer, Object>) mMap.get(assets);
      fillFromMap(map, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Same flow as fromNoahNative, but the asset map sits behind mRewardRemote, then mSdkAssets
   * declared two classes up, then Vl, Um and mMap.
   */
  public static AdPayload fromNoahRewardVideo(long slotId, String unitId, RewardedVideoAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "noah";
    payload.adType = 3;
    if (ad == null) {
      return payload;
    }
    try {
      payload.requestId = ad.getSessionId();
      if (ad.getDownloadApkInfo() != null) {
        payload.appName = ad.getDownloadApkInfo().appName;
        payload.appVersion = ad.getDownloadApkInfo().versionName;
        payload.iconUrl = ad.getDownloadApkInfo().iconUrl;
        payload.corporationName = ad.getDownloadApkInfo().authorName;
      }
      Field mRewardRemote = ad.getClass().getDeclaredField("mRewardRemote");
      mRewardRemote.setAccessible(true);
      Object remote = mRewardRemote.get(ad);
      Field mSdkAssets = remote.getClass().getSuperclass().getSuperclass().getDeclaredField("mSdkAssets");
      mSdkAssets.setAccessible(true);
      Object assets = mSdkAssets.get(remote);
      Field Vl = assets.getClass().getDeclaredField("Vl");
      Vl.setAccessible(true);
      Object setProxy = Vl.get(assets);
      Field Um = setProxy.getClass().getDeclaredField("Um");
      Um.setAccessible(true);
      Object assets2 = Um.get(setProxy);
      Field mMap = assets2.getClass().getDeclaredField("mMap");
      mMap.setAccessible(true);
      HashMap<Integer, Object> map = (HashMap<Integer, Object>) mMap.get(assets2);
      fillFromMap(map, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Same chain as fromNoahNative, starting from mSplashAssets instead of mNativeAssets.
   */
  public static AdPayload fromNoahSplashAd(long slotId, String unitId, com.noah.api.SplashAd ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "noah";
    payload.adType = 2;
    if (ad == null) {
      return payload;
    }
    try {
      payload.requestId = ad.getSessionId();
      if (ad.getDownloadApkInfo() != null) {
        payload.appName = ad.getDownloadApkInfo().appName;
        payload.appVersion = ad.getDownloadApkInfo().versionName;
        payload.iconUrl = ad.getDownloadApkInfo().iconUrl;
        payload.corporationName = ad.getDownloadApkInfo().authorName;
      }
      Field mSplashAssets = ad.getClass().getDeclaredField("mSplashAssets");
      mSplashAssets.setAccessible(true);
      Object assets = mSplashAssets.get(ad);
      Field mAssets = assets.getClass().getDeclaredField("mAssets");
      mAssets.setAccessible(true);

      assets = mAssets.get(assets);
      Field a = assets.getClass().getDeclaredField("a");
      a.setAccessible(true);
      assets = a.get(assets);
      Field bX = assets.getClass().getDeclaredField("bX");
      bX.setAccessible(true);
      assets = bX.get(assets);
      Field mMap = assets.getClass().getDeclaredField("mMap");
      mMap.setAccessible(true);
      HashMap<Integer, Object> map = (HashMap<Integer, Object>) mMap.get(assets);
      fillFromMap(map, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a gdt banner payload by walking a, then a (two classes above), c, d, e, b, a and j to a
   * product whose parent class holds the JSONObject in M. ECPM values are read from the public API
   * after the try, so they are stored even if the chain failed. No AdFieldReader step is used.
   */
  public static AdPayload fromGdtBanner(long slotId, String unitId, UnifiedBannerView adData) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = 0;
    if (adData == null) {
      return payload;
    }
    try {
      Field a = adData.getClass().getDeclaredField("a");
      a.setAccessible(true);
      Object adDelegate = a.get(adData);
      Field sx = adDelegate.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
      sx.setAccessible(true);
      Object sx2 = sx.get(adDelegate);
      Field s = sx2.getClass().getDeclaredField("c");
      s.setAccessible(true);
      Object s2 = s.get(sx2);
      Field dd = s2.getClass().getDeclaredField("d");
      dd.setAccessible(true);
      Object dd2 = dd.get(s2);
      Field b = dd2.getClass().getDeclaredField("e");
      b.setAccessible(true);
      Object bd = b.get(dd2);
      Field re = bd.getClass().getDeclaredField("b");
      re.setAccessible(true);
      Object rd = re.get(bd);
      Field d = rd.getClass().getDeclaredField("a");
      d.setAccessible(true);
      Object rdP = d.get(rd);
      Field j = rdP.getClass().getDeclaredField("j");
      j.setAccessible(true);
      Object product = j.get(rdP);
      Field l = product.getClass().getSuperclass().getDeclaredField("M");
      l.setAccessible(true);
      JSONObject productExt = (JSONObject) l.get(product);
      fillFromJsonAd(productExt, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.ecpm = adData.getECPM();
    payload.ecpmLevel = adData.getECPMLevel();
    payload.toString();
    return payload;
  }

  public static AdPayload fromGdtInterstitial(long slotId, String unitId, UnifiedInterstitialAD adData, boolean full) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = 3;
    if (adData == null) {
      return payload;
    }
    try {
      if (adData.getExtraInfo() != null) {
        payload.requestId = (String) adData.getExtraInfo().get("request_id");
      }
      Field a = adData.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
      a.setAccessible(true);
      Object adDelegate = a.get(adData);
      Field sx = adDelegate.getClass().getDeclaredField("a");
      sx.setAccessible(true);
      if (full) {
        Object sx2 = sx.get(adDelegate);
        Field s = sx2.getClass().getDeclaredField("a");
        s.setAccessible(true);
        Object s2 = s.get(sx2);
        Field b = s2.getClass().getDeclaredField("c");
        b.setAccessible(true);
        Object bd = b.get(s2);
        Field re = bd.getClass().getDeclaredField("a");
        re.setAccessible(true);
        Object rd = re.get(bd);
        Field d = rd.getClass().getDeclaredField("c");
        d.setAccessible(true);
        Object rdP = d.get(rd);
        Field j = rdP.getClass().getDeclaredField("B");
        j.setAccessible(true);
        Object product = j.get(rdP);
        try {
          Field field = product.getClass().getDeclaredField("c");
          field.setAccessible(true);

          payload.gdtAdType = ((Enum) field.get(product)).name();

          field = product.getClass().getDeclaredField("B");
          field.setAccessible(true);
          payload.demoUrl = (String) field.get(product);
        } catch (Exception e) {
        }
        Field l = null;
        try {
          l = product.getClass().getSuperclass().getDeclaredField("M");
          l.setAccessible(true);
        } catch (Exception e) {
          l = product.getClass().getDeclaredField("I");
        }
        // This is repeated after the try so that the field found by either lookup is made
        // accessible before reading.
        l.setAccessible(true);
        JSONObject productExt = (JSONObject) l.get(product);
        fillFromJsonAd(productExt, payload);
      } else {
        Object sx2 = sx.get(adDelegate);
        Field dd = sx2.getClass().getDeclaredField("d");
        dd.setAccessible(true);
        Object dd2 = dd.get(sx2);
        Field b = dd2.getClass().getDeclaredField("y");
        b.setAccessible(true);
        Object bd = b.get(dd2);
        Field l = bd.getClass().getSuperclass().getDeclaredField("L");
        l.setAccessible(true);
        JSONObject productExt = (JSONObject) l.get(bd);
        fillFromJsonAd(productExt, payload);
      }
    } catch (Exception e) {
      if (AdFieldReader.needsFallback(payload)) {
        AdFieldReader.fillFromGdtInterstitial(adData, payload, full);
      }
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Builds a gdt express payload, with adType 3 when full is true and 0 otherwise. The chain e, c,
   * d on the parent class, and L on the next parent class reaches the JSON, and on failure
   * AdFieldReader may fill in. interactionType and the ECPM values are then taken from
   * getBoundData outside the try.
   */
  public static AdPayload fromGdtExpressView(long slotId, String unitId, NativeExpressADView adData, boolean full) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = full ? 3 : 0;
    try {
      // This has its own try, so a missing extra info or request_id only logs and parsing
      // continues.
      payload.requestId = (String) adData.getExtraInfo().get("request_id");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (adData == null) {
      return payload;
    }
    try {
      Field e = adData.getClass().getDeclaredField("e");
      e.setAccessible(true);
      Object ie = e.get(adData);
      Field c = ie.getClass().getDeclaredField("c");
      c.setAccessible(true);
      Object ie2 = c.get(ie);
      Field d = ie2.getClass().getSuperclass().getDeclaredField("d");
      d.setAccessible(true);
      Object ie3 = d.get(ie2);
      Field l = ie3.getClass().getSuperclass().getDeclaredField("L");
      l.setAccessible(true);
      JSONObject productExt = (JSONObject) l.get(ie3);
      fillFromJsonAd(productExt, payload);
    } catch (Exception e) {
      e.getMessage();
      if (AdFieldReader.needsFallback(payload)) {
        AdFieldReader.fillFromGdtNativeExpress(adData, payload);
      }
      e.printStackTrace();
    }
    payload.interactionType = adData.getBoundData().getAdPatternType();
    payload.ecpm = adData.getBoundData().getECPM();
    payload.ecpmLevel = adData.getBoundData().getECPMLevel();
    payload.toString();
    return payload;
  }

  /**
   * Builds a gdt native payload through a, N and a, then looks for M first on the object's own
   * class and then on its parent. If the M value found is null, M on the parent class is read
   * again. The pattern type and ECPM come from the public API afterwards, and getAdPatternType
   * replaces the real_adtype value stored by fillFromJsonAd.
   */
  public static AdPayload fromGdtNativeUnified(long slotId, String unitId, NativeUnifiedADData adData) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = 0;
    if (adData == null) {
      return payload;
    }
    try {
      if (adData.getExtraInfo() != null) {
        payload.requestId = (String) adData.getExtraInfo().get("request_id");
      }
      Field e = adData.getClass().getDeclaredField("a");
      e.setAccessible(true);
      Object vad = e.get(adData);
      Field vadA = vad.getClass().getDeclaredField("N");
      vadA.setAccessible(true);
      Object md = vadA.get(vad);
      Field mdA = md.getClass().getDeclaredField("a");
      mdA.setAccessible(true);
      Object rd = mdA.get(md);
      Field l = null;
      try {
        l = rd.getClass().getDeclaredField("M");
        l.setAccessible(true);
      } catch (Exception e2) {
        e2.getMessage();
        l = rd.getClass().getSuperclass().getDeclaredField("M");
        l.setAccessible(true);
      }
      JSONObject productExt = (JSONObject) l.get(rd);
      if (productExt == null) {
        l = rd.getClass().getSuperclass().getDeclaredField("M");
        l.setAccessible(true);
        productExt = (JSONObject) l.get(rd);
      }
      fillFromJsonAd(productExt, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    payload.interactionType = adData.getAdPatternType();
    payload.ecpm = adData.getECPM();
    payload.ecpmLevel = adData.getECPMLevel();
    payload.toString();
    return payload;
  }

  /**
   * Builds a gdt reward payload through a (two classes above), a, then m on the class or its
   * parent. An inner try steps into the m value and reads an enum name from f1 and demoUrl from
   * V0. If reading m throws, sx2 stays at the earlier object. The JSON comes from M on the parent
   * class, or from L there when M holds null. The AdFieldReader check and the ECPM reads run after
   * the try in all cases.
   */
  public static AdPayload fromGdtRewardVideo(long slotId, String unitId, RewardVideoAD adData) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = 3;
    if (adData == null) {
      return payload;
    }
    try {
      if (adData.getExtraInfo() != null) {
        payload.requestId = (String) adData.getExtraInfo().get("request_id");
      }
      Field a = adData.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
      a.setAccessible(true);
      Object adDelegate = a.get(adData);
      Field sx = adDelegate.getClass().getDeclaredField("a");
      sx.setAccessible(true);
      Object sx2 = sx.get(adDelegate);
      Field m = null;
      try {
        m = sx2.getClass().getDeclaredField("m");
        m.setAccessible(true);
      } catch (Exception enm) {
        m = sx2.getClass().getSuperclass().getDeclaredField("m");
        m.setAccessible(true);
      }
      try {
        sx2 = m.get(sx2);
        Field field = sx2.getClass().getDeclaredField("f1");
        field.setAccessible(true);
        payload.gdtAdType = ((Enum) field.get(sx2)).name();
        field = sx2.getClass().getDeclaredField("V0");
        field.setAccessible(true);
        payload.demoUrl = (String) field.get(sx2);
      } catch (Exception ex) {
      }
      Field l = sx2.getClass().getSuperclass().getDeclaredField("M");
      l.setAccessible(true);
      JSONObject productExt = (JSONObject) l.get(sx2);
      if (productExt == null) {
        l = sx2.getClass().getSuperclass().getDeclaredField("L");
        l.setAccessible(true);
        productExt = (JSONObject) l.get(sx2);
      }
      fillFromJsonAd(productExt, payload);
    } catch (Exception e) {
      e.getMessage();
      e.printStackTrace();
    }
    if (AdFieldReader.needsFallback(payload)) {
      AdFieldReader.fillFromGdtReward(adData, payload);
    }
    payload.ecpm = adData.getECPM();
    payload.ecpmLevel = adData.getECPMLevel();
    payload.toString();
    return payload;
  }

  /**
   * Builds a gdt splash payload through a (two classes above), a, a and t, reading the JSON from M
   * on the parent of the t value. AdFieldReader is consulted only when that chain throws.
   */
  public static AdPayload fromGdtSplash(long slotId, String unitId, SplashAD ad) {
    AdPayload payload = new AdPayload(slotId, unitId);
    payload.source = "gdt";
    payload.adType = 2;
    if (ad == null) {
      return payload;
    }
    try {
      Field a = ad.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
      a.setAccessible(true);
      Object adDelegate = a.get(ad);
      Field sx = adDelegate.getClass().getDeclaredField("a");
      sx.setAccessible(true);
      Object sx2 = sx.get(adDelegate);
      Field s = sx2.getClass().getDeclaredField("a");
      s.setAccessible(true);
      Object s2 = s.get(sx2);
      Field t = s2.getClass().getDeclaredField("t");
      t.setAccessible(true);
      Object t2 = t.get(s2);
      Field l = t2.getClass().getSuperclass().getDeclaredField("M");
      l.setAccessible(true);
      JSONObject productExt = (JSONObject) l.get(t2);
      fillFromJsonAd(productExt, payload);
    } catch (Exception e) {
      e.getMessage();
      if (AdFieldReader.needsFallback(payload)) {
        AdFieldReader.fillFromGdtSplash(ad, payload);
      }
      e.printStackTrace();
    }
    payload.toString();
    return payload;
  }

  /**
   * Fills an existing payload rather than creating one, so its slotId, unitId and uuid are kept.
   * adType is always set to 0. The chain differs from fromGdtExpressView: e, c, K on the parent
   * class, a, then M on the parent of that value. The whole body is wrapped in a catch, so even
   * failures in getBoundData are swallowed. It returns the same instance it was given.
   */
  public static AdPayload fillFromGdtExpressView(AdPayload payload, NativeExpressADView adData) {
    try {
      payload.source = "gdt";
      payload.adType = 0;
      if (adData == null) {
        return payload;
      }
      try {
        Field e = adData.getClass().getDeclaredField("e");
        e.setAccessible(true);
        Object ie = e.get(adData);
        Field c = ie.getClass().getDeclaredField("c");
        c.setAccessible(true);
        Object ie2 = c.get(ie);
        Field d = ie2.getClass().getSuperclass().getDeclaredField("K");
        d.setAccessible(true);
        Object ie3 = d.get(ie2);
        Field l = ie3.getClass().getDeclaredField("a");
        l.setAccessible(true);
        Object ie4 = l.get(ie3);
        Field l2 = ie4.getClass().getSuperclass().getDeclaredField("M");
        l2.setAccessible(true);
        JSONObject productExt = (JSONObject) l2.get(ie4);
        fillFromJsonAd(productExt, payload);
      } catch (Exception e) {
        e.getMessage();
        if (AdFieldReader.needsFallback(payload)) {
          AdFieldReader.fillFromGdtNativeExpress(adData, payload);
        }
        e.printStackTrace();
      }
      payload.interactionType = adData.getBoundData().getAdPatternType();
      payload.ecpm = adData.getBoundData().getECPM();
      payload.ecpmLevel = adData.getBoundData().getECPMLevel();
      payload.toString();
    } catch (Exception ex) {
      ex.getMessage();
    }
    return payload;
  }

  /**
   * Reads a field by name from obj, looking first on the object's own class and then only on its
   * direct parent, so deeper ancestors are not searched. It returns null when obj is null, when
   * neither class declares the field, or when reading fails. Callers therefore cannot tell a
   * missing field from one holding null.
   */
  private static Object getFieldValue(Object obj, String field) {
    if (obj != null) {
      try {
        Field innerField = null;
        try {
          innerField = obj.getClass().getDeclaredField(field);
          innerField.setAccessible(true);
        } catch (Exception e) {
          try {
            e.getMessage();
            try {
              innerField = obj.getClass().getSuperclass().getDeclaredField(field);
              innerField.setAccessible(true);
            } catch (Exception e2) {
              e2.getMessage();
              e2.printStackTrace();
            }
            e.printStackTrace();
          } catch (Exception klm) {
            klm.getMessage();
            return null;
          }
        }
        if (innerField != null) {
          return innerField.get(obj);
        }
      } catch (Exception e2) {
        e2.getMessage();
      }
    }
    return null;
  }

  /**
   * Copies tt bean fields in independent try groups. These cover title and button text, then
   * package, app name and link from the uj object, and a fallback link from je when link is still
   * empty. They also cover version and corporation from aq, a joined image list from qo, and the
   * icon from ta. The final block, which reads py, its h object and then video, demoUrl and
   * duration, is not guarded as a whole. Its failures propagate to the caller, which is why the
   * method declares the reflection exceptions. A null wrapper does nothing.
   */
  private static void fillFromTtBean(Object wrapper, AdPayload payload) throws NoSuchFieldException, IllegalAccessException {
    if (wrapper != null) {
      try {
        Field vb = wrapper.getClass().getDeclaredField("vb");
        vb.setAccessible(true);
        payload.title = (String) vb.get(wrapper);

        vb = wrapper.getClass().getDeclaredField("x");
        vb.setAccessible(true);
        payload.buttonText = (String) vb.get(wrapper);
      } catch (Exception e) {
      }
      try {
        Field uj = wrapper.getClass().getDeclaredField("uj");
        uj.setAccessible(true);
        Object ujP = uj.get(wrapper);
        if (ujP != null) {
          Field cg = ujP.getClass().getDeclaredField("cg");
          cg.setAccessible(true);
          payload.packageName = (String) cg.get(ujP);

          Field bj = ujP.getClass().getDeclaredField("bj");
          bj.setAccessible(true);
          payload.appName = (String) bj.get(ujP);

          Field h = ujP.getClass().getDeclaredField("h");
          h.setAccessible(true);
          payload.link = (String) h.get(ujP);
          // isApp is derived here only when the uj object exists. Otherwise it keeps the value the
          // caller set from interactionType.
          payload.isApp = !TextUtils.isEmpty(payload.packageName);
        }
      } catch (Exception ex) {
      }
      try {
        // je fills the link only when uj supplied none; a non-empty link is kept.
        if (TextUtils.isEmpty(payload.link)) {
          Field je = wrapper.getClass().getDeclaredField("je");
          je.setAccessible(true);
          payload.link = (String) je.get(wrapper);
        }
      } catch (Exception nj) {
      }
      try {
        Field aq = wrapper.getClass().getDeclaredField("aq");
        aq.setAccessible(true);
        Object aqP = aq.get(wrapper);
        if (aqP != null) {
          Field h = aqP.getClass().getDeclaredField("h");
          h.setAccessible(true);
          payload.appVersion = (String) h.get(aqP);

          h = aqP.getClass().getDeclaredField("cg");
          h.setAccessible(true);
          payload.corporationName = (String) h.get(aqP);
        }
      } catch (Exception mDl) {
      }
      try {
        Field linkList = wrapper.getClass().getDeclaredField("qo");
        linkList.setAccessible(true);
        ArrayList<Object> images = (ArrayList<Object>) linkList.get(wrapper);
        if (images != null) {
          StringBuilder sb = new StringBuilder();
          // Each entry's h string is appended with ";" between entries but not after the last. So
          // ["a","b","c"] gives "a;b;c", a single entry gives "a" and an empty list gives "".
          for (int i = 0; i < images.size(); i++) {
            Object imgSet = images.get(i);
            Field h = imgSet.getClass().getDeclaredField("h");
            h.setAccessible(true);
            String linkSet = (String) h.get(imgSet);
            sb.append(linkSet);
            if (images.size() != 1 && i != images.size() - 1) sb.append(";");
          }
          payload.img = sb.toString();
        }
      } catch (Exception e) {
      }
      try {
        Field appIcon = wrapper.getClass().getDeclaredField("ta");
        appIcon.setAccessible(true);
        Object iconObj = appIcon.get(wrapper);
        if (iconObj != null) {
          Field h = iconObj.getClass().getDeclaredField("h");
          h.setAccessible(true);
          payload.iconUrl = (String) h.get(iconObj);
        }
      } catch (Exception mDl) {
      }
      Field py = wrapper.getClass().getDeclaredField("py");
      py.setAccessible(true);
      Object pyResult = py.get(wrapper);
      Field u = pyResult.getClass().getDeclaredField("h");
      u.setAccessible(true);
      Object ty = u.get(pyResult);
      if (ty != null) {
        // Only the video URL has its own catch. A missing demo URL or duration field throws out of
        // the method with video already set.
        try {
          Field alY = ty.getClass().getDeclaredField("yv");
          alY.setAccessible(true);
          payload.video = (String) alY.get(ty);
        } catch (Exception abh) {
        }
        Field h = ty.getClass().getDeclaredField("u");
        h.setAccessible(true);
        payload.demoUrl = (String) h.get(ty);
        h = ty.getClass().getDeclaredField("a");
        h.setAccessible(true);
        // The double cast requires a Double, so a value of 12.5 becomes 12500.0.
        double duration = (double) h.get(ty);
        payload.videoDuration = duration * 1000d;
      }
    }
  }

  /**
   * Reads noah ad assets from an Integer-keyed map. Entry 1021 must hold a JSON string with an
   * ad_content object, and entry 102 is taken as the button text. One catch covers everything, so
   * the first failure leaves every later field as it was. A null map does nothing.
   */
  private static void fillFromMap(HashMap<Integer, Object> map, AdPayload payload) {
    if (map != null) {
      try {
        Object extInfo = map.get(1021);
        JSONObject extMeta = new JSONObject((String) extInfo);
        JSONObject adContent = extMeta.optJSONObject("ad_content");

        payload.buttonText = (String) map.get(102);

        if (adContent != null) {
          payload.title = adContent.optString("title");
          payload.iconUrl = adContent.optString("app_logo");
          payload.corporationName = adContent.optString("developer");
          payload.appName = adContent.optString("app_name");
          payload.packageName = adContent.optString("package_name");
          if (!TextUtils.isEmpty(payload.packageName)) {
            payload.isApp = true;
          }
          // optString returns "" for a missing key, so these assignments can replace earlier
          // values, such as the APK info set by the caller, with empty strings.
          payload.img = adContent.optString("img_1");
          // This is read after app_logo, so logo_url decides the final iconUrl, even when it is
          // empty.
          payload.iconUrl = adContent.optString("logo_url");
          payload.appVersion = adContent.optString("version_name");
          String videoInfo = adContent.optString("1_video_aliyun");
          // A missing 1_video_aliyun key gives "", which JSONObject cannot parse. The resulting
          // throw leaves video, videoDuration and link unset.
          JSONObject video = new JSONObject(videoInfo);
          payload.video = video.optString("LD");
          // The duration text is parsed as a double, so "8" becomes 8000.0. An empty or
          // non-numeric text throws and skips the link.
          payload.videoDuration = Double.parseDouble(adContent.optString("1_video_duration")) * 1000d;
          payload.link = adContent.optString("site_url");
        }
      } catch (Exception om) {
      }
    }
  }

  /**
   * Parses the JSON ad object that the gdt factories and the op reward factory reach. Text fields
   * come from the top level and from "ext", the link may be replaced by customized_invoke_url, and
   * img is built according to real_adtype. Every key is read with a default, so a non-null object
   * overwrites these fields even when keys are missing. A null object leaves the payload
   * untouched.
   */
  private static void fillFromJsonAd(JSONObject product, AdPayload payload) {
    if (product != null) {
      JSONObject ext = product.optJSONObject("ext");
      try {
        payload.title = product.optString("desc", "");
        payload.buttonText = product.optString("button_txt", "");
      } catch (Exception ex) {
      }
      if (ext != null) {
        payload.packageName = ext.optString("pkg_name", "");
        payload.appName = ext.optString("appname", "");
        // customized_invoke_url, read a few lines below, replaces this link when the ad has one.
        payload.link = ext.optString("pkgurl", "");
        payload.isApp = !TextUtils.isEmpty(payload.packageName);
      } else {
        // With no "ext" object, the package, app name and link are not changed, but isApp is
        // forced to false.
        payload.isApp = false;
      }
      try {
        payload.isWechatApp = product.optInt("is_wechat_app_scheme", 0);
        // This runs after the "ext" block, so it decides the final link. When the key is absent
        // the link stays as it was.
        payload.link = product.optString("customized_invoke_url", payload.link);
      } catch (Exception ed) {
      }
      try {
        payload.corporationName = product.optString("corporation_name");
      } catch (Exception e) {
      }
      // real_adtype chooses how img is built. 3 joins img_list with ";". 11 joins the "img" of
      // each material with ";". Any other value takes the single "img" field. When the
      // key is missing the value is 0, which falls into the single-image branch.
      final int interactionType = product.optInt("real_adtype", 0);
      payload.interactionType = interactionType;
      StringBuilder imgList = new StringBuilder();
      if (interactionType == 3) { // 图文
        // img_list strings are joined with ";" between entries, so ["x","y"] gives "x;y". A
        // missing or empty array leaves img as "".
        final JSONArray images = product.optJSONArray("img_list");
        if (images != null && images.length() > 0) {
          for (int i = 0; i < images.length(); i++) {
            final String imgSet = images.optString(i);
            imgList.append(imgSet);
            if (images.length() != 1 && i != images.length() - 1) imgList.append(";");
          }
        }
      } else if (interactionType == 11) { // 组图
        // Entries that are not objects are skipped. Each kept entry adds its "txt" to titles with
        // no separator, and its "img" to imgList with ";" only when imgList already has text. For
        // example, [{"txt":"A","img":"x"},{"txt":"B","img":"y"}] gives img "x;y" and, when desc
        // was empty, title "AB".
        final JSONArray images = product.optJSONArray("materials");
        StringBuilder titles = new StringBuilder();
        if (images != null && images.length() > 0) {
          for (int i = 0; i < images.length(); i++) {
            final JSONObject imgSet = images.optJSONObject(i);
            if (imgSet != null) {
              titles.append(imgSet.optString("txt"));
              if (imgList.length() > 0) imgList.append(";");
              imgList.append(imgSet.optString("img"));
            }
          }
        }
        if (TextUtils.isEmpty(payload.title)) {
          payload.title = titles.toString();
        }
      } else {
        imgList.append(product.optString("img", ""));
      }
      // Whichever branch ran, img is replaced, so an earlier image value never survives this
      // method.
      payload.img = imgList.toString();
      payload.video = product.optString("video", "");
      // video_duration defaults to 0, so a missing key gives 0, and 20 becomes 20000.0.
      payload.videoDuration = product.optDouble("video_duration", 0d) * 1000d;
      payload.appCategory = product.optString("appcategoryname");
    }
  }

  /**
   * Writes 23 fields to a JSON string, using camelCase keys for the first group and snake_case
   * keys from valid_time on. org.json's put removes a key when given null, so null fields such as
   * source, appId, bxInfo or gdtAdType simply do not appear. ecpm, requestId, the price strings
   * other than cpm, and the state flags are not written at all. A failure while writing is logged,
   * and the JSON built so far is returned.
   */
  @Override
  public final String toString() {
    final JSONObject json = new JSONObject();
    try {
      json.put("slotId", this.slotId);
      json.put("source", this.source);
      json.put("appId", this.appId);
      json.put("unitId", this.unitId);
      json.put("uuid", this.uuid);
      json.put("origin", this.origin);
      json.put("appInfo", this.appInfo);
      json.put("webInfo", this.webInfo);
      json.put("title", this.title);
      json.put("link", this.link);
      json.put("packageName", this.packageName);
      json.put("appName", this.appName);
      json.put("isApp", this.isApp);
      json.put("img", this.img);
      json.put("video", this.video);
      json.put("videoDuration", this.videoDuration);
      json.put("cpm", this.cpm);
      json.put("valid_time", this.validTime);
      json.put("wf_sort", this.wfSort);
      json.put("bx_info", this.bxInfo);
      json.put("demo_url", this.demoUrl);
      json.put("gdt_ad_type", this.gdtAdType);
      json.put("is_wechat_app", this.isWechatApp);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json.toString();
  }
}
