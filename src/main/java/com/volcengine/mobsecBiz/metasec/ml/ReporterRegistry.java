package com.volcengine.mobsecBiz.metasec.ml;

import com.volcengine.mobsecBiz.metasec.token.MetaSecCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One Reporter for each app registered with the core. */
public final class ReporterRegistry {
    private static final Map<String, Reporter> REPORTERS = new ConcurrentHashMap<>();

    /** The reporter of an app registered with the core, null for any other. */
    public static Reporter get(String appId) {
        // The session is checked on every call: an app without a session gets null, even with a
        // cached reporter.
        return MetaSecCore.getSession(appId) == null ? null : REPORTERS.computeIfAbsent(appId, Reporter::new);
    }
}
