/*
 * Supplies the KsAdSDK with a fixed playback configuration of sound off, no landscape, no show
 * scene and no thirty-second skip; every setter ignores its argument, so the getters always return
 * these same values.
 */
package com.lannevel.union.sdk.adapter;

import com.kwad.sdk.api.KsVideoPlayConfig;

public final class KsVideoPlayConfigImpl implements KsVideoPlayConfig {

    @Override
    public boolean isVideoSoundEnable() {
        return false; // 默认静音播放
    }

    @Override
    public boolean isShowLandscape() {
        return false;
    }

    @Override
    public String getShowScene() {
        return null;
    }

    @Override
    public void setVideoSoundEnable(boolean videoSoundEnable) {

    }

    @Override
    public void setShowLandscape(boolean showLandscape) {

    }

    @Override
    public void setShowScene(String scene) {

    }

    @Override
    public boolean isSkipThirtySecond() {
        return false;
    }

    @Override
    public void setSkipThirtySecond(boolean skipThirtySecond) {

    }
}
