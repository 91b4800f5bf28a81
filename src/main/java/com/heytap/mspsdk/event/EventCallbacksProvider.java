/*
 * Declares one accessor that hands out a LifecycleCallbacks instance. It also bundles a ready-made
 * implementation in which every lifecycle method does nothing, so a provider can return it when no
 * reaction to events is needed.
 */
package com.heytap.mspsdk.event;

public interface EventCallbacksProvider {

    LifecycleCallbacks getCallbacks();

    /**
     * Every abstract callback is overridden with an empty body, and onReady comes from the
     * interface's empty default, so any event call on this class returns at once with no effect.
     */
    class EmptyLifecycleCallbacks implements LifecycleCallbacks {

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onAttach() {
        }

        @Override
        public void onDetach() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
        }
    }
}
