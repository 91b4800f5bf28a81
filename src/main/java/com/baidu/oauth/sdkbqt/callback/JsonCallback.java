/*
 * Binds the callback contract to JsonResponse, leaving both handlers abstract.
 */
package com.baidu.oauth.sdkbqt.callback;

import com.baidu.oauth.sdkbqt.response.JsonResponse;

public abstract class JsonCallback implements Callback<JsonResponse> {
}
