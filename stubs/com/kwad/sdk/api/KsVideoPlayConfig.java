/*
 * Stand-in for the Kuaishou SDK's video play settings, which can't be had.
 */
package com.kwad.sdk.api;

public interface KsVideoPlayConfig {

    boolean isVideoSoundEnable();

    void setVideoSoundEnable(boolean enable);

    boolean isShowLandscape();

    void setShowLandscape(boolean landscape);

    String getShowScene();

    void setShowScene(String scene);

    boolean isSkipThirtySecond();

    void setSkipThirtySecond(boolean skip);
}
