/*
 * Response carrying its payload as a parsed JSON object.
 */
package com.baidu.oauth.sdkbqt.response;

import org.json.JSONObject;

public class JsonResponse extends BaseResponse {
    public JSONObject json;
}
