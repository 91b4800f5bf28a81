package com.volcengine.mobsecBiz.metasec.token;

import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** An app's settings for the security SDK; MetaSecCore registers them by appId (or fallbackAppId). */
public final class MetaSecConfig {
    public String appId;
    public String license;
    /**
     * Stands in as the app's id wherever appId is null or empty.
     */
    public String fallbackAppId;
    public String deviceId;
    public String channel;
    public String installId;
    public String sessionId;
    public String userId;
    public String region;
    public int collectMode;
    public int clientType;
    public int areaType;
    public Map<String, String> customInfo = new HashMap<>();
    public Map<String, String> extraParams = new HashMap<>();
    /**
     * A set, so an observer added twice (by its equals) is held once.
     */
    public Set<ITokenObserver> tokenObservers = new HashSet<>();

    /** A config value as it goes into the native core's payload: its text, "" for none. */
    static String toJsonValue(Object value) {
        // Null becomes ""; anything else becomes its String.valueOf text, so collectMode 2 gives
        // "2".
        return value == null ? "" : String.valueOf(value);
    }
}
