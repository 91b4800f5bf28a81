package com.baidu.oauth.sdkbqt.auth;

import android.content.Context;

/**
 * Holds the context the SDK was started with; it stays null until init runs.
 */
public class AuthManager {
    /**
     * Built eagerly, so getInstance needs no locking and always returns this one object.
     */
    private static final AuthManager instance = new AuthManager();
    private Context context;

    public static AuthManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
