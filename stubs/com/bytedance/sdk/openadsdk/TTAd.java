/*
 * Stand-in for what the CSJ SDK's ads have in common, which can't be had: the members the project
 * calls (interaction type 4: an app to install; media extra info: pro_type, request_id, tag_id and
 * price, the ad's eCPM in fen; the bidding's win and loss notices, prices in fen).
 */
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTAd {

    int getInteractionType();

    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String winner);
}
