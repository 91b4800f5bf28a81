/*
 * Raw-typed callback that casts each failure response to StringResponse for an overridable no-op
 * handleFailure; subclasses supply onSuccess.
 */
package com.baidu.oauth.sdkbqt.callback;

import com.baidu.oauth.sdkbqt.response.BaseResponse;
import com.baidu.oauth.sdkbqt.response.StringResponse;

public abstract class StringCallback implements Callback {
    @Override
    public void onFailure(final BaseResponse response) {
        handleFailure((StringResponse) response);
    }

    public void handleFailure(final StringResponse response) {

    }
}
