/*
 * Stand-in for the Baidu SDK's internal ad objects, which can't be had: an inventory ad's data in
 * the private fields the project reads by reflection. As a product: j title, w package, p app
 * name, C link, m image, x video, J and L duration (s); as a holder: the product in B and Q (itself)
 * or, for an Up, one class up in D; the ad's JSON (tit, desc, apk_name, appname, curl, w_picurl,
 * vurl, duration) in ah and y.
 */
package com.baidu.mobads.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

class AdProd {

    private String j, w, p, C, m, x;
    private Integer J, L;
    private AdProd B, Q, D;
    private JSONObject ah, y;

    /** A holder whose product sits one class up. */
    static class Up extends AdProd {
    }

    /** The inventory's ad as product and holder. */
    static AdProd of(JSONObject ad) {
        AdProd prod = new AdProd();
        prod.j = ad.optString("title");
        prod.w = ad.optString("package");
        prod.p = ad.optString("app_name");
        prod.C = ad.optString("link");
        prod.m = ad.optString("img");
        prod.x = ad.optString("video");
        prod.J = prod.L = ad.optInt("duration");
        prod.B = prod.Q = prod;
        try {
            prod.ah = prod.y = new JSONObject().put("tit", prod.j).put("desc", "").put("apk_name", prod.w)
                    .put("appname", prod.p).put("curl", prod.C).put("w_picurl", prod.m)
                    .put("vurl", prod.x).put("duration", prod.J);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return prod;
    }

    /** The inventory's ad as a holder whose product sits one class up, in D. */
    static AdProd up(JSONObject ad) {
        AdProd holder = new Up();
        holder.D = of(ad);
        return holder;
    }
}
