/*
 * Fills an AdPayload by reading private fields of ad objects from two bundled ad SDKs through
 * reflection. Every field name and superclass depth comes from the RfxEntity that the AdTool's ADX
 * manager returns, so the paths change with that config and not with this code. The TT/CSJ methods
 * walk a chain of fields down to an inner object and pass it to fillFromReflectedObject. The GDT
 * methods walk down to a JSONObject and pass it to fillFromJson. Each fill method mutates and
 * returns the payload it was given, so when a step fails the caller still gets the fields set
 * before it. needsFallback reads the same config to report whether a filled payload still lacks
 * its key fields.
 */
package com.lannevel.union.sdk.ad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.RfxEntity;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反射广告对象填充AdPayload。
 */
public final class AdFieldReader {

    /**
     * Tries the field named by getTt().getNfd().oj on the ad's runtime class, then on its
     * superclass, then on its grandparent, and keeps the first class that declares it. A null ad
     * returns the payload untouched, without even setting flags.
     */
    public static AdPayload fillFromCsjNativeExpress(TTNativeExpressAd ttNativeExpressAd, AdPayload payload) {
        if (ttNativeExpressAd != null) {
            try {

                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                // This early return skips the flags assignment below, so with no config the
                // payload keeps whatever flags value the caller gave it.
                if (rfxEntity == null) return payload;

                // 依次在本类、父类、祖父类中查找字段
                Field field = null;
                try {
                    // getDeclaredField sees only fields declared on that exact class, not
                    // inherited ones, which is why the lookup is repeated one level up on failure.
                    field = ttNativeExpressAd.getClass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                    field.setAccessible(true);
                } catch (Exception e) {
                    e.getMessage();
                    try {
                        field = ttNativeExpressAd.getClass().getSuperclass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                        field.setAccessible(true);
                    } catch (Exception e1) {
                        e1.getMessage();

                        try {
                            field = ttNativeExpressAd.getClass().getSuperclass().getSuperclass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                            field.setAccessible(true);
                        } catch (Exception e2) {
                            e2.getMessage();
                        }
                    }
                }

                // When none of the three levels declares the name, field is still null here, and
                // the exception lands in the outer catch. fillFromReflectedObject is then skipped,
                // but flags is still set below.
                Object ad = field.get(ttNativeExpressAd);

                fillFromReflectedObject(ad, payload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }

            // Set after the try, so flags becomes 2 whenever the ad is non-null and a config
            // exists, even if no field could be read.
            payload.flags = 2;
        }

        payload.toString();

        return payload;
    }

    /**
     * Walks up to three fields taken from getTt().getRd(). Each name has its own depth in
     * superclass hops from the runtime class of the object that holds it: 0 means the object's own
     * class and 2 means its grandparent.
     */
    public static AdPayload fillFromCsjReward(TTRewardVideoAd ttVideoAd, AdPayload payload) {
        if (ttVideoAd != null) {
            try {

                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) return payload;

                int l1 = rfxEntity.getTt().getRd().oj_l;
                int l2 = rfxEntity.getTt().getRd().oj2_l;
                int l3 = rfxEntity.getTt().getRd().oj3_l;

                String name = rfxEntity.getTt().getRd().oj;
                String name1 = rfxEntity.getTt().getRd().oj2;
                String name2 = rfxEntity.getTt().getRd().oj3;

                Object ad = null;

                try {

                    Field field = null;
                    Class<?> cls = ttVideoAd.getClass();
                    // If the depth goes past the top of the hierarchy, cls becomes null, the
                    // lookup is skipped and ad stays null.
                    for (int i = 0; i < l1; i++) {
                        cls = cls.getSuperclass();
                        if (cls == null) break;
                    }
                    if (cls != null) {
                        try {
                            field = cls.getDeclaredField(name);
                            field.setAccessible(true);
                            // ad is replaced at each hop, so it always holds the deepest object
                            // reached so far.
                            ad = field.get(ttVideoAd);

                            // TextUtils.isEmpty is true for both null and "", so a missing second
                            // name ends the chain after one hop and the first field's value is
                            // used as the content object.
                            if (!TextUtils.isEmpty(name1)) {
                                Class<?> cls1 = ad.getClass();
                                for (int i = 0; i < l2; i++) {
                                    cls1 = cls1.getSuperclass();
                                    if (cls1 == null) break;
                                }
                                if (cls1 != null) {
                                    field = cls1.getDeclaredField(name1);
                                    field.setAccessible(true);
                                    ad = field.get(ad);

                                    if (!TextUtils.isEmpty(name2)) {
                                        Class<?> cls2 = ad.getClass();
                                        for (int i = 0; i < l3; i++) {
                                            cls2 = cls2.getSuperclass();
                                            if (cls2 == null) break;
                                        }
                                        if (cls2 != null) {
                                            field = cls2.getDeclaredField(name2);
                                            field.setAccessible(true);
                                            ad = field.get(ad);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on a later hop leaves ad at the object from the last
                            // successful hop, and that object is still passed to
                            // fillFromReflectedObject below.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With ad null, fillFromReflectedObject does nothing, so the payload gains only
                // the flags value.
                fillFromReflectedObject(ad, payload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }

            payload.flags = 2;
        }

        payload.toString();

        return payload;
    }

    /**
     * Same three-hop walk as fillFromCsjReward, but with names and depths from getTt().getFl().
     */
    public static AdPayload fillFromCsjFullScreen(TTFullScreenVideoAd ttVideoAd, AdPayload payload) {
        if (ttVideoAd != null) {
            try {

                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) return payload;

                int l1 = rfxEntity.getTt().getFl().oj_l;
                int l2 = rfxEntity.getTt().getFl().oj2_l;
                int l3 = rfxEntity.getTt().getFl().oj3_l;

                String name = rfxEntity.getTt().getFl().oj;
                String name1 = rfxEntity.getTt().getFl().oj2;
                String name2 = rfxEntity.getTt().getFl().oj3;

                Object ad = null;

                try {

                    Field field = null;
                    Class<?> cls = ttVideoAd.getClass();
                    for (int i = 0; i < l1; i++) {
                        cls = cls.getSuperclass();
                        if (cls == null) break;
                    }
                    if (cls != null) {
                        try {
                            field = cls.getDeclaredField(name);
                            field.setAccessible(true);
                            ad = field.get(ttVideoAd);

                            if (!TextUtils.isEmpty(name1)) {
                                Class<?> cls1 = ad.getClass();
                                for (int i = 0; i < l2; i++) {
                                    cls1 = cls1.getSuperclass();
                                    if (cls1 == null) break;
                                }
                                if (cls1 != null) {
                                    field = cls1.getDeclaredField(name1);
                                    field.setAccessible(true);
                                    ad = field.get(ad);

                                    if (!TextUtils.isEmpty(name2)) {
                                        Class<?> cls2 = ad.getClass();
                                        for (int i = 0; i < l3; i++) {
                                            cls2 = cls2.getSuperclass();
                                            if (cls2 == null) break;
                                        }
                                        if (cls2 != null) {
                                            field = cls2.getDeclaredField(name2);
                                            field.setAccessible(true);
                                            ad = field.get(ad);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fillFromReflectedObject(ad, payload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }

            payload.toString();

            payload.flags = 2;
        }

        return payload;
    }

    /**
     * Same three-hop walk using getTt().getSh(). Here flags is set before the config check, so it
     * is 2 even when the config is null.
     */
    public static AdPayload fillFromCsjSplash(CSJSplashAd ad, AdPayload adPayload) {
        if (ad != null) {
            try {
                adPayload.flags = 2;

                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) return adPayload;

                int l1 = rfxEntity.getTt().getSh().oj_l;
                int l2 = rfxEntity.getTt().getSh().oj2_l;
                int l3 = rfxEntity.getTt().getSh().oj3_l;

                String name = rfxEntity.getTt().getSh().oj;
                String name1 = rfxEntity.getTt().getSh().oj2;
                String name2 = rfxEntity.getTt().getSh().oj3;

                Object ttsa = null;

                try {

                    Field field = null;
                    Class<?> cls = ad.getClass();
                    for (int i = 0; i < l1; i++) {
                        cls = cls.getSuperclass();
                        if (cls == null) break;
                    }
                    if (cls != null) {
                        try {
                            field = cls.getDeclaredField(name);
                            field.setAccessible(true);
                            ttsa = field.get(ad);

                            if (!TextUtils.isEmpty(name1)) {
                                Class<?> cls1 = ttsa.getClass();
                                for (int i = 0; i < l2; i++) {
                                    cls1 = cls1.getSuperclass();
                                    if (cls1 == null) break;
                                }
                                if (cls1 != null) {
                                    field = cls1.getDeclaredField(name1);
                                    field.setAccessible(true);
                                    ttsa = field.get(ttsa);

                                    if (!TextUtils.isEmpty(name2)) {
                                        Class<?> cls2 = ttsa.getClass();
                                        for (int i = 0; i < l3; i++) {
                                            cls2 = cls2.getSuperclass();
                                            if (cls2 == null) break;
                                        }
                                        if (cls2 != null) {
                                            field = cls2.getDeclaredField(name2);
                                            field.setAccessible(true);
                                            ttsa = field.get(ttsa);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fillFromReflectedObject(ttsa, adPayload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        adPayload.toString();
        return adPayload;
    }

    /**
     * The chain depths here are fixed in code and only the names come from config. getL1 is
     * declared on the grandparent of the ad's runtime class, getL2 and getL3 on the held objects'
     * own classes, and getL4 on the superclass of the third object, whose value must be a
     * JSONObject.
     */
    public static AdPayload fillFromGdtReward(RewardVideoAD gdtRewardAd, AdPayload adPayload) {

        if (gdtRewardAd != null) {
            try {
                // Set before any lookup, so a missing config or a failed walk still leaves flags
                // at 2.
                adPayload.flags = 2;

                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) return adPayload;

                // Any missing level of the GDT config returns before reflection starts.
                if (rfxEntity.getGdt() == null || rfxEntity.getGdt().getRd() == null || rfxEntity.getGdt().getRd().getOj() == null)
                    return adPayload;

                RfxEntity.GdtBean.RdBean.OjBean ojBean = rfxEntity.getGdt().getRd().getOj();

                Field field = gdtRewardAd.getClass().getSuperclass().getSuperclass().getDeclaredField(ojBean.getL1());
                field.setAccessible(true);
                Object proxyAd = field.get(gdtRewardAd);
                field = proxyAd.getClass().getDeclaredField(ojBean.getL2());
                field.setAccessible(true);
                proxyAd = field.get(proxyAd);
                field = proxyAd.getClass().getDeclaredField(ojBean.getL3());
                field.setAccessible(true);

                RfxEntity.GdtBean.CnBean cnBean = rfxEntity.getGdt().getCn();
                // If field.get on this line throws, proxyAd is still the second-level object and
                // the getL4 lookup below runs on that object's superclass instead. If the get
                // succeeds and a later read fails, proxyAd is the third-level object.
                try {
                    proxyAd = field.get(proxyAd);
                    field = proxyAd.getClass().getDeclaredField(cnBean.getRae());
                    field.setAccessible(true);
                    // The field holds an enum, and the payload keeps its constant name. A null
                    // value throws here, and the failure silently skips demoUrl as well.
                    adPayload.gdtAdType = ((Enum) field.get(proxyAd)).name();

                    field = proxyAd.getClass().getDeclaredField(cnBean.getDul());
                    field.setAccessible(true);
                    adPayload.demoUrl = (String) field.get(proxyAd);
                } catch (Exception e) {
                }

                field = proxyAd.getClass().getSuperclass().getDeclaredField(ojBean.getL4());
                field.setAccessible(true);

                // A value that is not a JSONObject throws a ClassCastException, which the outer
                // catch absorbs. A null value passes through to fillFromJson, which ignores it.
                JSONObject ad = (JSONObject) field.get(proxyAd);

                fillFromJson(ad, adPayload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        adPayload.toString();

        return adPayload;
    }

    /**
     * Five fixed hops: getL1 on the grandparent of the runtime class, getL2 to getL5 on each held
     * object's own class, then getL6 on the superclass of the fifth object, whose value is the
     * content JSON.
     */
    public static AdPayload fillFromGdtSplash(SplashAD gdtSplashAd, AdPayload adPayload) {

        if (gdtSplashAd != null) {
            try {
                adPayload.flags = 2;

                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) return adPayload;

                if (rfxEntity.getGdt() == null || rfxEntity.getGdt().getSh() == null || rfxEntity.getGdt().getSh().getOj() == null)
                    return adPayload;

                RfxEntity.GdtBean.ShBean.OjBean ojBean = rfxEntity.getGdt().getSh().getOj();

                Field field = gdtSplashAd.getClass().getSuperclass().getSuperclass().getDeclaredField(ojBean.getL1());
                field.setAccessible(true);
                Object proxyAd = field.get(gdtSplashAd);
                field = proxyAd.getClass().getDeclaredField(ojBean.getL2());
                field.setAccessible(true);
                proxyAd = field.get(proxyAd);
                field = proxyAd.getClass().getDeclaredField(ojBean.getL3());
                field.setAccessible(true);
                proxyAd = field.get(proxyAd);
                field = proxyAd.getClass().getDeclaredField(ojBean.getL4());
                field.setAccessible(true);
                proxyAd = field.get(proxyAd);
                field = proxyAd.getClass().getDeclaredField(ojBean.getL5());
                field.setAccessible(true);
                proxyAd = field.get(proxyAd);
                field = proxyAd.getClass().getSuperclass().getDeclaredField(ojBean.getL6());
                field.setAccessible(true);

                JSONObject ad = (JSONObject) field.get(proxyAd);

                fillFromJson(ad, adPayload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        adPayload.toString();

        return adPayload;
    }

    /**
     * full picks the getIt() path and otherwise the getIh() path. With no config, or no GDT
     * section, nothing is set, including flags.
     */
    public static AdPayload fillFromGdtInterstitial(UnifiedInterstitialAD gdtInterstitialAd, AdPayload adPayload, boolean full) {
        RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
        if (rfxEntity != null && rfxEntity.getGdt() != null) {
            fillFromGdtPath(gdtInterstitialAd, full ? rfxEntity.getGdt().getIt() : rfxEntity.getGdt().getIh(), adPayload, rfxEntity);
        }
        return adPayload;
    }

    /**
     * Uses the getNe() path string from the GDT config, with the same null handling as the
     * interstitial method.
     */
    public static AdPayload fillFromGdtNativeExpress(NativeExpressADView gdtExpressView, AdPayload adPayload) {
        RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
        if (rfxEntity != null && rfxEntity.getGdt() != null) {
            fillFromGdtPath(gdtExpressView, rfxEntity.getGdt().getNe(), adPayload, rfxEntity);
        }
        return adPayload;
    }

    /**
     * Follows path's fields from the GDT ad to its content JSON and fills the payload from it: the
     * names are separated by spaces, each with one '^' per superclass above the holder's class.
     */
    private static void fillFromGdtPath(Object gdtAd, String path, AdPayload adPayload, RfxEntity rfxEntity) {
        // A null ad or an empty path leaves the payload untouched, without setting flags.
        if (gdtAd != null && !TextUtils.isEmpty(path)) {
            try {
                adPayload.flags = 2;

                Object proxyAd = gdtAd;
                // Example path "a ^b ^^c": a is read from gdtAd's own class. "^b" has
                // lastIndexOf('^') 0, so the loop makes one hop to the superclass. "^^c" has
                // lastIndexOf 1, so it makes two hops.
                for (String name : path.split(" ")) {
                    Class<?> cls = proxyAd.getClass();
                    // The loop runs lastIndexOf('^') + 1 times, which is 0 for a name with no
                    // caret and equals the caret count when the carets lead the name.
                    for (int i = 0; i <= name.lastIndexOf('^'); i++) {
                        cls = cls.getSuperclass();
                    }
                    // The carets only encode depth, so all of them are removed to get the real
                    // field name.
                    Field field = cls.getDeclaredField(name.replace("^", ""));
                    field.setAccessible(true);
                    proxyAd = field.get(proxyAd);
                }

                // The last object in the path must be a JSONObject. A wrong type fails the cast
                // and is caught below, leaving only flags set.
                fillFromJson((JSONObject) proxyAd, adPayload, rfxEntity);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        adPayload.toString();
    }

    /**
     * Reads keys whose names come from getGdt().getCn(). A null json, or a config without a Cn
     * section, leaves the payload as it was.
     */
    private static void fillFromJson(JSONObject json, AdPayload adPayload, RfxEntity rfxEntity) {

        if (rfxEntity == null || rfxEntity.getGdt() == null || rfxEntity.getGdt().getCn() == null) return;

        RfxEntity.GdtBean.CnBean cnBean = rfxEntity.getGdt().getCn();

        if (json != null) {

            // optJSONObject gives null when the key is absent or not an object, which sends
            // control to the else branch below.
            JSONObject ad = json.optJSONObject(cnBean.getAo().getOj());

            try {
                // The title is only overwritten when non-empty, so a title set earlier survives.
                // buttonText, by contrast, is always overwritten and becomes "" when its key is
                // missing.
                String title = json.optString(cnBean.getTe(), "");
                if (!TextUtils.isEmpty(title)) {
                    adPayload.title = title;
                }

                adPayload.buttonText = json.optString(cnBean.getDc(), "");
            } catch (Exception e) {
            }

            if (ad != null) {

                // isApp follows the package name: "" from a missing key makes it false.
                adPayload.packageName = ad.optString(cnBean.getAo().getPe(), "");
                adPayload.isApp = !TextUtils.isEmpty(adPayload.packageName);

                adPayload.appName = ad.optString(cnBean.getAo().getAe(), "");
                adPayload.link = ad.optString(cnBean.getAo().getLk(), "");

            } else {

                // Without the nested object, only isApp changes; packageName, appName and link
                // keep any earlier values.
                adPayload.isApp = false;

            }

            try {
                adPayload.isWechatApp = json.optInt(cnBean.getIwx(), 0);
                // The current link is the fallback, so the getWul() key overrides link only when
                // it is present and non-null.
                adPayload.link = json.optString(cnBean.getWul(), adPayload.link);
            } catch (Exception e) {
            }

            // interactionType picks the image source: 3 joins the getIgl() array, 11 reads the
            // literal "materials" array, and any other value takes the single getIg() string.
            int interactionType = json.optInt(cnBean.getRae(), 0);
            adPayload.interactionType = interactionType;

            adPayload.corporationName = json.optString(cnBean.getAc());

            StringBuilder imgs = new StringBuilder();
            if (interactionType == 3) {
                JSONArray igl = json.optJSONArray(cnBean.getIgl());
                if (igl != null && igl.length() > 0) {
                    for (int i = 0; i < igl.length(); i++) {
                        imgs.append(igl.optString(i));
                        // Example: ["a","b","c"] becomes "a;b;c" and ["a"] stays "a", because the
                        // separator is never added after the last entry.
                        if (igl.length() != 1 && i != igl.length() - 1) {
                            imgs.append(";");
                        }
                    }
                }
            } else if (interactionType == 11) {
                // These key names are literals, not taken from the config.
                JSONArray materials = json.optJSONArray("materials");
                StringBuilder titles = new StringBuilder();
                if (materials != null && materials.length() > 0) {
                    for (int j = 0; j < materials.length(); j++) {
                        JSONObject ms = materials.optJSONObject(j);
                        if (ms != null) {
                            titles.append(ms.optString("txt"));
                            // The separator goes in only once imgs is non-empty. For entries with
                            // img "x" and "y" the result is "x;y", while a leading empty img adds
                            // no separator. Titles are concatenated with no separator at all.
                            if (imgs.length() > 0) imgs.append(";");
                            imgs.append(ms.optString("img"));
                        }
                    }
                }
                // The material texts become the title only when no title was set earlier.
                if (TextUtils.isEmpty(adPayload.title)) adPayload.title = titles.toString();
            } else {
                imgs.append(json.optString(cnBean.getIg(), ""));
            }
            adPayload.img = imgs.toString();
            adPayload.video = json.optString(cnBean.getVul(), "");

            // The value is scaled by 1000, so 15 becomes 15000.0; a missing key gives 0.
            adPayload.videoDuration = json.optDouble(cnBean.getDn(), 0d) * 1000;
            adPayload.appCategory = json.optString(cnBean.getAce());
        }

    }

    /**
     * Names come from getTt().getCn(). The first lookup sits outside any try, so if te is missing
     * the exception reaches the caller's catch and nothing here is filled. Each later group has
     * its own try, so one failing group does not stop the next.
     */
    private static void fillFromReflectedObject(Object object, AdPayload adPayload, RfxEntity rfxEntity) throws Exception {
        if (object != null) {
            Field field = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().te);
            try {
                field.setAccessible(true);
                // A failed title read or cast also skips buttonText, since both share this try.
                adPayload.title = (String) field.get(object);

                field = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().dc);
                field.setAccessible(true);
                adPayload.buttonText = (String) field.get(object);

            } catch (Exception e) {
                e.getMessage();
            }

            try {
                field = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.oj);
                field.setAccessible(true);
                Object ao = field.get(object);

                if (ao != null) {

                    field = ao.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.pe);
                    field.setAccessible(true);
                    adPayload.packageName = (String) field.get(ao);

                    field = ao.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.ae);
                    field.setAccessible(true);
                    adPayload.appName = (String) field.get(ao);

                    field = ao.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.lk);
                    field.setAccessible(true);
                    adPayload.link = (String) field.get(ao);

                    // isApp is set only when the nested object exists and all three reads above
                    // succeeded.
                    adPayload.isApp = !TextUtils.isEmpty(adPayload.packageName);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            try {
                field = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.oj);
                field.setAccessible(true);
                Object cio = field.get(object);

                if (cio != null) {

                    field = cio.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.av);
                    field.setAccessible(true);
                    adPayload.appVersion = (String) field.get(cio);

                    field = cio.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.ac);
                    field.setAccessible(true);
                    adPayload.corporationName = (String) field.get(cio);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            try {
                field = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().igo.oj);
                field.setAccessible(true);
                // Each element of the list is read for the field named igo.igl, and the values are
                // joined with ';'.
                ArrayList igos = (ArrayList) field.get(object);

                if (igos != null) {

                    StringBuilder imgs = new StringBuilder();

                    for (int i = 0; i < igos.size(); i++) {
                        Object igo = igos.get(i);
                        field = igo.getClass().getDeclaredField(rfxEntity.getTt().getCn().igo.igl);
                        field.setAccessible(true);

                        imgs.append((String) field.get(igo));

                        // Example with three elements "a","b","c": a separator follows the first
                        // two only, giving "a;b;c".
                        if (igos.size() == 1 || i == igos.size() - 1) continue;
                        imgs.append(";");
                    }

                    // img is assigned only after the whole loop, so a failure on any element
                    // leaves the earlier img value in place.
                    adPayload.img = imgs.toString();
                }
            } catch (Exception e) {
                e.getMessage();
            }

            try {
                field = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().ino.oj);
                field.setAccessible(true);
                Object ino = field.get(object);

                if (ino != null) {

                    field = ino.getClass().getDeclaredField(rfxEntity.getTt().getCn().ino.iul);
                    field.setAccessible(true);
                    adPayload.iconUrl = (String) field.get(ino);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            try {
                // Two hops, vo.oj and then vo.oj2, lead to the object that holds the video fields.
                // A null at the first hop throws into this group's catch.
                Field fixedField = object.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.oj);
                fixedField.setAccessible(true);
                Object fixed = fixedField.get(object);

                Field mf = fixed.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.oj2);
                mf.setAccessible(true);
                Object surface = mf.get(fixed);

                if (surface != null) {

                    field = surface.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.vul);
                    field.setAccessible(true);
                    adPayload.video = (String) field.get(surface);

                    field = surface.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.dul);
                    field.setAccessible(true);
                    adPayload.demoUrl = (String) field.get(surface);

                    field = surface.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.dn);
                    field.setAccessible(true);
                    // The value is cast to Double before scaling. If that cast fails, video and
                    // demoUrl have already been assigned and are kept.
                    adPayload.videoDuration = ((Double) field.get(surface)) * 1000;
                }

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Whether the slot config's reflection map is switched on and the payload still lacks what the
     * fill methods here would read by it: an app's package, or the title of an ad that is no app.
     */
    public static boolean needsFallback(AdPayload adPayload) {
        // Returns false when there is no config or isSh() is false, whatever the payload holds.
        RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
        if (rfxEntity == null || !rfxEntity.isSh()) return false;

        // Traced cases: any package name gives false; isApp with no package gives true; a non-app
        // with title "" gives true; a non-app with title "T" gives false.
        if (!TextUtils.isEmpty(adPayload.packageName)) return false;

        if (adPayload.isApp && TextUtils.isEmpty(adPayload.packageName)) return true;
        else return !adPayload.isApp && TextUtils.isEmpty(adPayload.title);
    }

}
