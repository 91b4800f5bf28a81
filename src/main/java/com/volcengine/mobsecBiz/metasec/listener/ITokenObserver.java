package com.volcengine.mobsecBiz.metasec.listener;

/** Told the token of an app once the core has loaded it (MetaSecCore.notifyTokenLoaded). */
public interface ITokenObserver {
    /**
     * Observers come from a config's tokenObservers; the token arrives without its appId.
     */
    void onTokenLoaded(String token);
}
