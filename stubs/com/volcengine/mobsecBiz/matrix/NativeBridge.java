/*
 * Stand-in for the security SDK's native core (a native library, which can't be had): it keeps the
 * registered configs, hands out a session handle for a registered app id and, with each, tells
 * MetaSecCore the token it issued that app (random, once), and for any other code calls the Java
 * handler registered under it, as the core calls back into Java.
 */
package com.volcengine.mobsecBiz.matrix;

import android.text.TextUtils;

import com.volcengine.mobsecBiz.metasec.token.MetaSecCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import ms.bz.bd.c.ContextHolder;
import ms.bz.bd.c.Dispatcher;
import ms.bz.bd.c.SessionStore;

import org.json.JSONArray;
import org.json.JSONException;

public final class NativeBridge {
    private static final Map<String, JSONArray> configs = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final ExecutorService TOKEN_LOADER = Executors.newSingleThreadExecutor();

    public static Object a(int code, int flags, long handle, String param, Object extra) {
        switch (code) {
            case 67108865:
                return register(param);
            case 67108866:
                if (!configs.containsKey(param)) {
                    return null;
                }
                issueToken(param);
                return SessionStore.get(ContextHolder.getInstance().getContext()).handle(param);
            default:
                return Dispatcher.dispatch(code, handle, param, extra);
        }
    }

    /** Tells MetaSecCore the app's token once the SDK's call that asked for its session has returned. */
    private static void issueToken(String appId) {
        String token = tokens.computeIfAbsent(appId, id -> Long.toHexString(ThreadLocalRandom.current().nextLong()));
        TOKEN_LOADER.execute(() -> {
            synchronized (MetaSecCore.class) {
                MetaSecCore.notifyTokenLoaded(token, appId);
            }
        });
    }

    /** Keeps a config sent as MetaSecCore's 15-item array under its app id (or fallback id), once. */
    private static synchronized Boolean register(String payload) {
        try {
            JSONArray config = new JSONArray(payload);
            String appId = TextUtils.isEmpty(config.getString(0)) ? config.getString(2) : config.getString(0);
            if (config.length() != 15 || TextUtils.isEmpty(appId) || configs.containsKey(appId)) {
                return false;
            }
            configs.put(appId, config);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
