package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The SDK's running state: the parts the start task builds, its settings and the outcome of its start.
public final class SdkConfig {
    public enum InitState { NOT_STARTED, INITIALIZED, FAILED }

    private static final SdkConfig instance = new SdkConfig();

    private DeviceSettings deviceSettings;
    private final BannerViewFactory bannerViewFactory = new BannerViewFactory();
    private final JSONObject startOptions = new JSONObject();
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private ISAdQualityLogLevel logLevel = ISAdQualityLogLevel.INFO;
    private boolean testMode;
    private Context applicationContext;
    private AppContextInfo appContextInfo;
    private NetworkProvider networkProvider;
    private AsyncStorage asyncStorage;
    private ReportSender reportSender;
    private EcpmEstimate ecpmEstimate;
    private EventSource eventSource;
    private MediationRevenueReporter revenueReporter;
    private SegmentConverter segmentConverter;
    private ISAdQualityAdListener adListener;
    private String userId;
    private long sessionStart;
    private InitState initState = InitState.NOT_STARTED;
    private String initFailure;

    public static SdkConfig getInstance() {
        return instance;
    }

    public final synchronized boolean isReportingEnabled() {
        return SdkCore.getInstance().isReportingEnabled();
    }

    public final synchronized ISAdQualityLogLevel getLogLevel() {
        return logLevel;
    }

    public final synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public final synchronized InitState getInitState() {
        return initState;
    }

    public final synchronized String getInitFailure() {
        return initFailure;
    }

    public final synchronized MediationRevenueReporter getRevenueReporter() {
        return revenueReporter;
    }

    public static void setLogLevel(SdkConfig config, ISAdQualityLogLevel level) {
        synchronized (config) {
            config.logLevel = level;
        }
    }

    public static void setTestMode(SdkConfig config, boolean testMode) {
        synchronized (config) {
            config.testMode = testMode;
        }
    }

    // Made on first use: its constructor reads one of the hidden strings.
    public static synchronized DeviceSettings getDeviceSettings(SdkConfig config) {
        if (config.deviceSettings == null) {
            config.deviceSettings = new DeviceSettings();
        }
        return config.deviceSettings;
    }

    public static BannerViewFactory getBannerViewFactory(SdkConfig config) {
        return config.bannerViewFactory;
    }

    public static JSONObject getStartOptions(SdkConfig config) {
        return config.startOptions;
    }

    public static void setApplicationContext(SdkConfig config, Context context) {
        synchronized (config) {
            config.applicationContext = context;
        }
    }

    public static void setAppContextInfo(SdkConfig config, AppContextInfo info) {
        synchronized (config) {
            config.appContextInfo = info;
        }
    }

    // The network state the report sender and the core share; made with the application context.
    public static synchronized NetworkProvider getSharedState(SdkConfig config) {
        if (config.networkProvider == null) {
            config.networkProvider = new NetworkProvider(config.applicationContext);
        }
        return config.networkProvider;
    }

    public static void setAsyncStorage(SdkConfig config, AsyncStorage storage) {
        synchronized (config) {
            config.asyncStorage = storage;
        }
    }

    public static void setReportSender(SdkConfig config, ReportSender sender) {
        synchronized (config) {
            config.reportSender = sender;
        }
    }

    public static ReportSender getReportSender(SdkConfig config) {
        synchronized (config) {
            return config.reportSender;
        }
    }

    public static void setEcpmEstimate(SdkConfig config, EcpmEstimate estimate) {
        synchronized (config) {
            config.ecpmEstimate = estimate;
        }
    }

    public static EcpmEstimate getEcpmEstimate(SdkConfig config) {
        synchronized (config) {
            return config.ecpmEstimate;
        }
    }

    public static void setEventSource(SdkConfig config, EventSource source) {
        synchronized (config) {
            config.eventSource = source;
        }
    }

    public static EventSource getEventSource(SdkConfig config) {
        synchronized (config) {
            return config.eventSource;
        }
    }

    public static EventSource getEventContext(SdkConfig config) {
        return getEventSource(config);
    }

    public static void setRevenueReporter(SdkConfig config, MediationRevenueReporter reporter) {
        synchronized (config) {
            config.revenueReporter = reporter;
        }
    }

    public static void setSegmentConverter(SdkConfig config, SegmentConverter converter) {
        synchronized (config) {
            config.segmentConverter = converter;
        }
    }

    public static ISAdQualityAdListener getAdListener(SdkConfig config) {
        synchronized (config) {
            return config.adListener;
        }
    }

    public static void attachContext(SdkConfig config, Context context) {
        setApplicationContext(config, context.getApplicationContext());
    }

    public static void onContextReady(SdkConfig config, Context context) {
        attachContext(config, context);
    }

    public static void startSession(SdkConfig config, Context context, String userId) {
        synchronized (config) {
            config.userId = userId;
            config.sessionStart = System.currentTimeMillis();
        }
    }

    // A change of the stored state: the device settings are read again.
    public static void onStateChanged(SdkConfig config) {
        getDeviceSettings(config).start();
    }

    public static void runPostInit(SdkConfig config) {
        SdkCore.getInstance().setReportSender(getReportSender(config));
    }

    public static void runPendingTasks(SdkConfig config) {
        List<Runnable> tasks;
        synchronized (config) {
            tasks = new ArrayList<>(config.pendingTasks);
            config.pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public static void notifyInitSuccess(SdkConfig config) {
        synchronized (config) {
            config.initState = InitState.INITIALIZED;
            config.initFailure = null;
        }
    }

    public static void notifyInitFailed(SdkConfig config, ISAdQualityInitError error, String message) {
        synchronized (config) {
            config.initState = InitState.FAILED;
            config.initFailure = error + ": " + message;
        }
    }
}
