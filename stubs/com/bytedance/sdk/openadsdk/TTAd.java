/*
 * Stand-in for what the CSJ SDK's ads have in common, which can't be had: the members the project
 * calls (interaction type 4: an app to install; media extra info: pro_type, request_id, tag_id).
 */
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTAd {

    int getInteractionType();

    Map<String, Object> getMediaExtraInfo();
}
