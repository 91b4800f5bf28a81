/*
 * Registers per-app configurations with a native bridge, sets up numbered dispatcher handlers once
 * per process, and hands out per-app sessions. register must succeed for an app ID before
 * getSession or startInit can do anything, because both look up the config stored in configs, and
 * getSession also needs initialized. startInit records the app's token observers and, for area
 * type 99999, starts the install library once and reports init through a Reporter. Identifier
 * updates then come back through DidUpdateListener into notifyDidUpdate, and notifyTokenLoaded
 * passes tokens to the stored observers.
 */
package com.volcengine.mobsecBiz.metasec.token;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.bdinstall.InstallInfo;
import com.bytedance.bdinstall.InstallManager;
import com.bytedance.bdinstall.InstallOptions;
import com.bytedance.bdinstall.InstallOptionsBuilder;
import com.volcengine.mobsecBiz.matrix.NativeBridge;
import com.volcengine.mobsecBiz.metasec.listener.ITokenObserver;
import com.volcengine.mobsecBiz.metasec.ml.Reporter;
import com.volcengine.mobsecBiz.metasec.ml.ReporterRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ms.bz.bd.c.BackgroundTasks;
import ms.bz.bd.c.CollectorManager;
import ms.bz.bd.c.ContextHolder;
import ms.bz.bd.c.CoreInitializer;
import ms.bz.bd.c.Dispatcher;
import ms.bz.bd.c.EnvironmentChecks;
import ms.bz.bd.c.FeatureSwitch;
import ms.bz.bd.c.InstallEventHandler;
import ms.bz.bd.c.InstallListenerRegistry;
import ms.bz.bd.c.InstallLogger;
import ms.bz.bd.c.InstallNetworkClient;
import ms.bz.bd.c.InstallParamProvider;
import ms.bz.bd.c.InstallUrls;
import ms.bz.bd.c.SdkInfo;

import org.json.JSONArray;

public final class MetaSecCore {
   public static final int MODE_NONE = 0;
   /**
    * Set once identifiers have been reported, either by notifyDidUpdate or by reportInit finding
    * both IDs already available; after that notifyDidUpdate does nothing.
    */
   private static volatile boolean didUpdated;
   /**
    * Keeps the install library setup in startInit to at most once per process, even when several
    * apps use area type 99999.
    */
   private static volatile boolean initReported;
   /**
    * Set at the end of initialize; until then getSession returns null for every app ID.
    */
   private static volatile boolean initialized;
   /**
    * App ID to registered config; an entry is added only after the native bridge accepts the
    * serialized config, so a later register with the same ID returns false.
    */
   private static final ConcurrentHashMap configs = new ConcurrentHashMap();
   /**
    * App ID to the observer set taken from its config in startInit; notifyDidUpdate walks its keys
    * and notifyTokenLoaded reads its values, all inside synchronized methods.
    */
   private static HashMap tokenObservers = new HashMap();

   protected MetaSecCore() {
   }

   /**
    * Returns null before initialize, when the bridge gives no handle for the app ID, or when the
    * app was never registered; otherwise wraps config, stored context and the handle, which must
    * be a Long, in a new session.
    */
   public static synchronized MetaSecSession getSession(String appId) {
      if (appId == null) {
         throw new NullPointerException("appID must be set");
      } else if (!initialized) {
         return null;
      } else {
         Object handle = NativeBridge.a(67108866, 0, 0L, appId, null);
         if (handle == null) {
            return null;
         } else {
            MetaSecConfig config = (MetaSecConfig)configs.get(appId);
            return config == null ? null : new MetaSecSession(config, ContextHolder.getInstance().getContext(), (Long)handle);
         }
      }
   }

   /**
    * Sends the new identifiers to the Reporter of each app that startInit has recorded, then sets
    * didUpdated. With no recorded apps it only sets the flag, so apps started later get no update
    * event from here. If a later app has no reporter, apps before it have already been reported
    * and are reported again on the retry.
    */
   static synchronized void notifyDidUpdate(String deviceId, String installId) {
      if (!didUpdated) {
         synchronized (MetaSecCore.class) {
            if (!didUpdated) {
               if (tokenObservers.size() > 0) {
                  Iterator iterator = tokenObservers.keySet().iterator();

                  while (iterator.hasNext()) {
                     String appId = (String)iterator.next();
                     Reporter reporter = ReporterRegistry.get(appId);
                     if (reporter == null) {
                        // Leaves didUpdated unset so a later update can try again.
                        return;
                     }

                     reporter.setDeviceId(deviceId);
                     reporter.setInstallId(installId);
                     // The event name carries the app ID, e.g. app "42" sends "_update_bddid_42".
                     reporter.report("_update_bddid_" + appId);
                  }
               }

               didUpdated = true;
            }
         }
      }
   }

   /**
    * Runs at most once: stores the application context rather than the given one, initializes the
    * core, registers handlers by numeric key, starts background tasks and environment checks, then
    * passes the context to the bridge.
    */
   static synchronized void initialize(Context context, String initParam) {
      if (initialized) {
         return;
      }

      Context applicationContext = context.getApplicationContext();
      ContextHolder.getInstance().setContext(applicationContext);
      CoreInitializer.init(applicationContext, initParam);
      // The same bridge call is made before and after the first two handlers are registered, so
      // moving these registrations changes which handlers exist at each call.
      NativeBridge.a(16777217, 0, 0L, "", new byte[0]);
      Dispatcher.register(16777218, new Handler16777218());
      Dispatcher.register(16777217, new SourceDirProvider());
      NativeBridge.a(16777217, 0, 0L, "", new byte[0]);
      Dispatcher.register(16777219, new Handler16777219());
      Dispatcher.register(16777221, new Handler16777221());
      Dispatcher.register(16777222, new Handler16777222());
      Dispatcher.register(16777223, new Handler16777223());
      Dispatcher.register(16777224, new Handler16777224());
      Dispatcher.register(16777225, new Handler16777225());
      Dispatcher.register(16777226, new Handler16777226());
      Dispatcher.register(16777228, new Handler16777228());
      Dispatcher.register(16777232, new Handler16777232());
      Dispatcher.register(16777233, new Handler16777233());
      Dispatcher.register(16777235, new Handler16777235());
      Dispatcher.register(16777238, new PackageNameProvider());
      Dispatcher.register(16777239, new Handler16777239());
      Dispatcher.register(16777241, new SessionReset());
      Dispatcher.register(16777242, new Handler16777242());
      Dispatcher.register(16777243, new Handler16777243());
      Dispatcher.register(16777244, new Handler16777244());
      Dispatcher.register(16777245, new Handler16777245());
      Dispatcher.register(16777246, new Handler16777246());
      Dispatcher.register(16777247, new Handler16777247());
      Dispatcher.register(16777248, new Handler16777248());
      Dispatcher.register(16777249, new Handler16777249());
      Dispatcher.register(16777250, new Handler16777250());
      Dispatcher.register(16777251, new Handler16777251());
      Dispatcher.register(16777240, new Handler16777240());
      Dispatcher.register(16777252, new Handler16777252());
      Dispatcher.register(16777253, new Handler16777253());
      Dispatcher.register(16777254, new Handler16777254());
      Dispatcher.register(16777255, new StackMethodCollector());
      Dispatcher.register(16777256, new Handler16777256());
      Dispatcher.register(16777257, new Handler16777257());
      Dispatcher.register(16777258, new Handler16777258());
      Dispatcher.register(16777259, new Handler16777259());
      Dispatcher.register(16777261, new Handler16777261());
      Dispatcher.register(16777262, new Handler16777262());
      Dispatcher.register(16777263, new Handler16777263());
      Dispatcher.register(16777264, new Handler16777264());
      Dispatcher.register(16777265, new Handler16777265());
      Dispatcher.register(16777266, new Handler16777266());
      Dispatcher.register(16777267, new Handler16777267());
      Dispatcher.register(16777268, new Handler16777268());
      Dispatcher.register(33554435, new Handler33554435());
      BackgroundTasks.start();
      EnvironmentChecks.start();
      NativeBridge.a(16777219, 0, 0L, null, applicationContext);
      // Set last, so if any step above throws, getSession keeps returning null and a later
      // register retries initialization.
      initialized = true;
   }

   /**
    * Does nothing without a stored context or without both a registered config and a session for
    * the app. The observer set is stored under the app ID, replacing any earlier one.
    */
   public static synchronized void startInit(String appId) {
      Context context = ContextHolder.getInstance().getContext();
      if (context != null) {
         MetaSecConfig config = (MetaSecConfig)configs.get(appId);
         MetaSecSession session = getSession(appId);
         if (session != null && config != null) {
            // 99999 selects the install-library path; any other area type sends the init event
            // through the session, e.g. "_init_report_42".
            boolean useInstall = config.areaType == 99999;
            tokenObservers.put(appId, config.tokenObservers);
            if (useInstall) {
               // DidUpdateListener is added before init and start so that load and change
               // callbacks reach notifyDidUpdate. Integer.parseInt throws NumberFormatException
               // for a non-decimal app ID.
               if (!initReported) {
                  InstallOptions options = (new InstallOptionsBuilder()).setAppId(Integer.parseInt(appId)).setChannel(config.channel).setContext(context).setPackageName(context.getPackageName()).setParamProvider(new InstallParamProvider()).setEventHandler(new InstallEventHandler()).setCallback(new InstallCallback()).setLogger(new InstallLogger()).build();
                  DidUpdateListener listener = new DidUpdateListener();
                  InstallListenerRegistry.getInstance().addListener(listener);
                  InstallManager.init(options);
                  InstallUrls urls = new InstallUrls("https://device.example/service/2/device_register/", "/service/2/app_alert_check/");
                  InstallManager.setNetworkClient(new InstallNetworkClient(urls));
                  InstallManager.start();
               }

               // Runs for every app on this path, even after the install library is already set
               // up.
               reportInit(appId);
               initReported = true;
            } else {
               session.report("_init_report_" + appId);
            }
         }

      }
   }

   /**
    * Throws NullPointerException for a null context or config, or an empty effective app ID, which
    * is config.appId, or fallbackAppId when appId is null or empty (e.g. "" and "77" give "77").
    * Returns false for an ID that is already registered or rejected by the bridge.
    */
   public static boolean register(Context context, MetaSecConfig config) {
      synchronized (MetaSecCore.class) {
         if (context == null) {
            throw new NullPointerException("context could not be null");
         } else if (config != null) {
            String appId;
            if (config.appId != null && config.appId.length() > 0) {
               appId = config.appId;
            } else {
               appId = config.fallbackAppId;
            }

            if (appId != null && appId.length() > 0) {
               if (!initialized) {
                  synchronized (MetaSecCore.class) {
                     if (!initialized) {
                        initialize(context, "");
                        initialized = true;
                     }
                  }
               }

               if (configs.containsKey(appId)) {
                  return false;
               } else {
                  // Entries are positional with no keys, so their order must be kept: ten text
                  // fields, three numbers as decimal strings, then two flat key/value arrays.
                  JSONArray payload = new JSONArray();
                  payload.put(MetaSecConfig.toJsonValue(config.appId));
                  payload.put(MetaSecConfig.toJsonValue(config.license));
                  payload.put(MetaSecConfig.toJsonValue(config.fallbackAppId));
                  payload.put(MetaSecConfig.toJsonValue(config.deviceId));
                  payload.put(MetaSecConfig.toJsonValue(SdkInfo.getVersion()));
                  payload.put(MetaSecConfig.toJsonValue(config.channel));
                  payload.put(MetaSecConfig.toJsonValue(config.installId));
                  payload.put(MetaSecConfig.toJsonValue(config.sessionId));
                  payload.put(MetaSecConfig.toJsonValue(config.userId));
                  payload.put(MetaSecConfig.toJsonValue(config.region));
                  payload.put(String.valueOf(config.collectMode));
                  payload.put(String.valueOf(config.clientType));
                  payload.put(String.valueOf(config.areaType));
                  // Flattened to alternating key and value entries with empty keys skipped, e.g.
                  // {a=1, ""=2} gives two entries, "a" and "1".
                  JSONArray customInfo = new JSONArray();
                  Iterator customIterator = config.customInfo.entrySet().iterator();

                  while (customIterator.hasNext()) {
                     Map.Entry entry = (Map.Entry)customIterator.next();
                     if (!TextUtils.isEmpty((String)entry.getKey())) {
                        customInfo.put(MetaSecConfig.toJsonValue(entry.getKey()));
                        customInfo.put(MetaSecConfig.toJsonValue(entry.getValue()));
                     }
                  }

                  payload.put(customInfo);
                  JSONArray extraParams = new JSONArray();
                  Iterator extraIterator = config.extraParams.entrySet().iterator();

                  while (extraIterator.hasNext()) {
                     Map.Entry entry = (Map.Entry)extraIterator.next();
                     if (!TextUtils.isEmpty((CharSequence)entry.getKey())) {
                        if (((String)entry.getKey()).equals("") && TextUtils.equals((CharSequence)entry.getValue(), "1")) {
                           FeatureSwitch.enabled = false;
                        }

                        extraParams.put(MetaSecConfig.toJsonValue(entry.getKey()));
                        extraParams.put(MetaSecConfig.toJsonValue(entry.getValue()));
                     }
                  }

                  payload.put(extraParams);
                  String payloadText = payload.toString();
                  // The result is unboxed as Boolean; the config is stored only on true, so a
                  // rejected app ID can be registered again.
                  if ((Boolean)NativeBridge.a(67108865, 0, 0L, payloadText, null)) {
                     configs.put(appId, config);
                     CollectorManager.getInstance(context).start();
                     return true;
                  }

                  return false;
               }
            } else {
               throw new NullPointerException("appID must be set");
            }
         } else {
            throw new NullPointerException("config could not be null");
         }
      }
   }

   /**
    * Does nothing without a Reporter. If the install library already has both identifiers, they go
    * on the reporter and didUpdated is set so notifyDidUpdate skips them; the init event is sent
    * either way.
    */
   private static synchronized void reportInit(String appId) {
      Reporter reporter = ReporterRegistry.get(appId);
      if (reporter != null) {
         InstallInfo installInfo = InstallManager.getInstallInfo();
         if (installInfo != null && !TextUtils.isEmpty(installInfo.getDeviceId()) && !TextUtils.isEmpty(installInfo.getInstallId())) {
            reporter.setDeviceId(installInfo.getDeviceId());
            reporter.setInstallId(installInfo.getInstallId());
            didUpdated = true;
         }

         reporter.report("_init_report_" + appId);
      }
   }

   /**
    * Ignores empty tokens or app IDs and apps not recorded by startInit. Observers run on the
    * caller's thread while the class lock is held.
    */
   public static synchronized void notifyTokenLoaded(String token, String appId) {
      if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(appId) && tokenObservers.containsKey(appId)) {
         Set observers = (Set)tokenObservers.get(appId);
         if (observers != null && observers.size() > 0) {
            Iterator iterator = observers.iterator();

            while (iterator.hasNext()) {
               ((ITokenObserver)iterator.next()).onTokenLoaded(token);
            }
         }
      }

   }

   public interface StateCallback {
      void onDidChanged(String value);

      void onSessionChanged(String value);

      void onStateChanged(String value);
   }
}
