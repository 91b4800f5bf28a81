/*
 * Lists the lifecycle and outcome events a listener receives; only onReady has a default empty
 * body, so implementations may leave it out.
 */
package com.heytap.mspsdk.event;

public interface LifecycleCallbacks {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onCreate();

    void onAttach();

    void onDetach();

    void onShow();

    void onHide();

    default void onReady() {
    }

    void onError();

    void onTimeout();

    void onCancel();

    void onComplete();
}
