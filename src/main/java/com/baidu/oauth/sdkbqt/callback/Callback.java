/*
 * Delivers a BaseResponse subtype to either a success or a failure handler.
 */
package com.baidu.oauth.sdkbqt.callback;

import com.baidu.oauth.sdkbqt.response.BaseResponse;

public interface Callback<R extends BaseResponse> {
    void onSuccess(R response);

    void onFailure(R response);
}
