/*
 * Callback over ListResponse, with optional no-op start and finish hooks that subclasses may
 * override.
 */
package com.baidu.oauth.sdkbqt.callback;

import com.baidu.oauth.sdkbqt.response.ListResponse;

public abstract class ListCallback implements Callback<ListResponse> {

    public void onStart() {
    }

    public void onFinish() {
    }
}
