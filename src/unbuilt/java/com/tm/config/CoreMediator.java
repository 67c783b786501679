package com.tm.config;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.ixvoza.netperform.runtime.NetPerformService;
import com.tm.cell.CellBase;
import com.tm.config.alarm.AlarmScheduler2;
import com.tm.db.OptInManager;
import com.tm.db.SharePointStore;
import com.tm.db.TrafficDatabase;
import com.tm.dualsim.DualSimInfo;
import com.tm.flags.FeatureFlags;
import com.tm.flags.LocationHelper;
import com.tm.flags.PermissionChecker;
import com.tm.flags.PersonalizationManager;
import com.tm.flags.PersonalizationState;
import com.tm.k.battery.BatteryEntry;
import com.tm.k.battery.BatteryTracker;
import com.tm.listeners.ObserverHub;
import com.tm.message.MessageListener;
import com.tm.platform.services.TelephonyProxy;
import com.tm.prefs.AppPrefs;
import com.tm.trace.packages.PackageInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The SDK's hub, written from its callers: the one instance (also read as {@code main} and {@code tagStore}), its
 * contexts and config, the parts that NetPerformContext.init() sets up, the state controller, the service start and
 * the alarm, and the report of exceptions that the SDK catches.
 */
public final class CoreMediator {

    private static final String TAG = "RO.CoreMediator";

    /** Alarm id and period of the repeating wake-up of the service. */
    private static final int ALARM_ID = 1;
    private static final long ALARM_PERIOD_MS = 15L * 60L * 1000L;

    /** The running hub; null until one is made. */
    public static CoreMediator instance;
    public static CoreMediator main;
    public static CoreMediator tagStore;

    public final Context appContext;
    public final Context context;
    public CoreConfig config;

    public final ReentrantLock lock = new ReentrantLock();
    public final StateController handler;
    public Class<? extends Service> serviceClass = NetPerformService.class;

    public AppInfo settings;
    public String appVersion = "";
    public boolean enabled;
    public boolean androidUsageStatsEnabled;

    public TrafficDatabase cellTracker;
    public UsageCounter packetCounter;
    public PackageInfos signalCollector = new PackageInfos();
    public EventEngine eventQueue;
    public PersonalizationManager policyManager;
    public SharePointStore metadataWriter;
    public DualSimInfo heartbeat;
    public ListenerRegistry callbacks;
    public TraceManager worker;

    private final long createdAt = SystemClock.elapsedRealtime();
    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final List<UserIdListener> userIdListeners = new ArrayList<>();
    private final StringBuilder messageBuilder = new StringBuilder();
    private LocationHelper locationHelper;
    private ObserverHub sensorRegistry;
    private AlarmScheduler2 alarmScheduler;

    private CoreMediator(Context context, CoreConfig config) {
        this.context = context;
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.handler = new StateController(new StateMachine.StateListener() {
            @Override
            public void onExit(StateMachine.State oldState) {
            }

            @Override
            public void onEnter(StateMachine.State newState) {
                onStateEntered(newState);
            }

            @Override
            public void onNoTransition() {
            }
        });
        instance = this;
        main = this;
        tagStore = this;
    }

    /** Makes the hub on first call; a later call with a config replaces the config. */
    public static synchronized CoreMediator getInstance(Context context, CoreConfig config) {
        if (instance == null) {
            new CoreMediator(context, config);
        } else if (config != null) {
            instance.config = config;
        }
        return instance;
    }

    public static CoreMediator getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null && instance.config != null;
    }

    public static CoreConfig getConfig() {
        return instance == null ? null : instance.config;
    }

    /** The permission flags of the loaded config; null without a config. */
    public static FeatureFlags getCapabilities() {
        final CoreConfig config = getConfig();
        return config == null ? null : config.permissions;
    }

    public static LocationHelper getLocationHelper() {
        final CoreMediator hub = instance;
        if (hub == null) {
            return null;
        }
        if (hub.locationHelper == null) {
            hub.locationHelper = new PermissionChecker(hub.appContext);
        }
        return hub.locationHelper;
    }

    public static TraceManager getWorker() {
        return instance == null ? null : instance.worker;
    }

    public static TraceManager getTraceManager() {
        return getWorker();
    }

    public static StateController getHandler() {
        return instance == null ? null : instance.handler;
    }

    /** True while the user-only (personalized) state is held. */
    public static boolean isUserOptedOut() {
        final CoreMediator hub = instance;
        return hub != null && hub.policyManager != null
                && hub.policyManager.hasState(PersonalizationState.StateType.USER_ONLY);
    }

    public static boolean isAppInForeground() {
        final CoreMediator hub = instance;
        if (hub == null) {
            return false;
        }
        final ActivityManager am = (ActivityManager) hub.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Seconds since the hub was made. */
    public static long getActiveSeconds() {
        return instance == null ? 0L : (SystemClock.elapsedRealtime() - instance.createdAt) / 1000L;
    }

    public static String getSdkVersion() {
        return CoreConfig.getVersionName();
    }

    /** The package the SDK runs in. */
    public static String getSdkBuild() {
        return instance == null ? "" : instance.appContext.getPackageName();
    }

    public static String getAppVersion() {
        return instance == null || instance.settings == null ? "" : instance.settings.versionName;
    }

    public static int getAppVersionCode() {
        return instance == null || instance.settings == null ? 0 : instance.settings.versionCode;
    }

    /** The config version stored at the last install or update. */
    public static int getAppVersionCodeValue() {
        return AppPrefs.getLastVersionCode();
    }

    public static void setAppVersion(int versionCode) {
        AppPrefs.setLastVersionCode(versionCode);
    }

    /** The serving cell as the telephony proxy reports it. */
    public static CellBase fromNetworkInfo(TelephonyProxy telephony) {
        return telephony.getCurrentCell();
    }

    /** Reports an exception the SDK caught and carries on from. */
    public static void reportException(Throwable e) {
        Log.e(TAG, "reportException: ", e);
    }

    public static void reportThrowable(Throwable e) {
        reportException(e);
    }

    public ObserverHub getSensorRegistry() {
        if (sensorRegistry == null) {
            sensorRegistry = new ObserverHub(appContext);
        }
        return sensorRegistry;
    }

    /** Keeps a named section for the next report. */
    public void putTag(String key, String value) {
        if (key != null && value != null) {
            tags.put(key, value);
        }
    }

    public BatteryEntry getConfigSnapshot() {
        return BatteryTracker.readCurrent();
    }

    public StringBuilder getMessageBuilder() {
        return messageBuilder;
    }

    public void refreshHeartbeat() {
        if (heartbeat != null) {
            heartbeat.updateSubscriptions();
        }
    }

    public void registerUserIdCallback(UserIdListener listener) {
        synchronized (userIdListeners) {
            userIdListeners.add(listener);
        }
    }

    public void optIn(String message) {
        putTag("OptIn", message);
    }

    public void optOut(String message, MessageListener listener) {
        putTag("OptIn", message);
    }

    public void sendListenerEvent(MessageListener listener) {
    }

    /** Schedules the repeating wake-up of the service. */
    public void scheduleAlarm() {
        if (alarmScheduler == null) {
            alarmScheduler = AlarmScheduler2.create();
        }
        alarmScheduler.scheduleRepeating(ALARM_ID, ALARM_PERIOD_MS);
    }

    /** Starts the SDK's service; a start refused in the background is ignored. */
    public void startService() {
        try {
            appContext.startService(new Intent(appContext, serviceClass));
        } catch (IllegalStateException e) {
            // background start not allowed
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void onServiceDestroyed() {
        if (alarmScheduler != null && !OptInManager.isOptedIn()) {
            alarmScheduler.cancel();
        }
    }

    /** Startup work run on its own thread by NetPerformContext.init(): installs the crash handler. */
    public static final class StartupTask implements Runnable {
        private final CoreMediator hub;
        private final CrashHandler crashHandler;

        public StartupTask(CoreMediator hub, CrashHandler crashHandler) {
            this.hub = hub;
            this.crashHandler = crashHandler;
        }

        @Override
        public void run() {
            if (hub == instance) {
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            }
        }
    }

    /** The state machine asks for collection when it enters STARTING; the hub reports it started. */
    private void onStateEntered(StateMachine.State state) {
        if (state == StateMachine.State.STARTING) {
            handler.updateState(StateMachine.Event.MONITOR_STARTED);
        }
    }
}
