/*
 * Runs SDK initialisation as a task. It applies the ISAdQualityConfig to the shared SdkConfig and
 * records device information. It then builds storage, the report sender, the eCPM estimate, the
 * event source, the revenue reporter and the segment converter in turn, each taking the components
 * installed before it. It registers update and ready listeners with SdkCore and routes JSON, done,
 * init and ad callbacks back to SdkConfig. It finishes by starting the session and running the
 * post-init and pending steps. Any Throwable is reported and becomes an EXCEPTION_ON_INIT failure
 * for init listeners.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

import org.json.JSONObject;

public final class SdkStartTask extends Task3 {
    /**
     * Round keys for decryptString. Whenever data is non-empty this must hold at least 18 entries,
     * since the rounds and final whitening read indices 0 to 17.
     */
    public static int[] decodeKeys = {};
    public final SdkConfig sdkConfig;
    public ISAdQualityConfig config;
    public String appKey;
    public Application application;
    public Activity activity;

    public SdkStartTask(SdkConfig sdkConfig, ISAdQualityConfig config, String appKey, Application application, Activity activity) {
        this.sdkConfig = sdkConfig;
        this.config = config;
        this.appKey = appKey;
        this.application = application;
        this.activity = activity;
    }

    // Decodes an obfuscated string constant with a 16-round block cipher.
    public static String decryptString(int[] data, int length) {
        synchronized (CryptoUtil.lock) {
            char[] block = new char[4];
            char[] result = new char[data.length << 1];
            int[] keys = (int[]) decodeKeys.clone();
            CryptoUtil.stateA = 0;

            while (CryptoUtil.stateA < data.length) {
                int position = CryptoUtil.stateA;
                block[0] = (char) (data[position] >> 16);
                block[1] = (char) data[position];
                block[2] = (char) (data[position + 1] >> 16);
                block[3] = (char) data[position + 1];
                CryptoUtil.stateB = (block[0] << 16) + block[1];
                CryptoUtil.stateC = (block[2] << 16) + block[3];
                CryptoUtil.reverseInts(keys);

                // Each round XORs the left half with the round key, mixes it through tTransform
                // into the right half, then swaps the halves.
                for (int round = 0; round < 16; round++) {
                    CryptoUtil.stateB ^= keys[round];
                    CryptoUtil.stateC = CryptoUtil.tTransform(CryptoUtil.stateB) ^ CryptoUtil.stateC;
                    int swap = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = swap;
                }

                // Undoes the last round's swap and applies keys[16] and keys[17] to the two
                // halves.
                int swap = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = swap ^ keys[16];
                CryptoUtil.stateB ^= keys[17];
                block[0] = (char) (CryptoUtil.stateB >>> 16);
                block[1] = (char) CryptoUtil.stateB;
                block[2] = (char) (CryptoUtil.stateC >>> 16);
                block[3] = (char) CryptoUtil.stateC;
                CryptoUtil.reverseInts(keys);
                position = CryptoUtil.stateA;
                result[position << 1] = block[0];
                result[(position << 1) + 1] = block[1];
                result[(position << 1) + 2] = block[2];
                result[(position << 1) + 3] = block[3];
                CryptoUtil.stateA = position + 2;
            }

            // length may trim the padded result; a value above twice data.length throws instead.
            return new String(result, 0, length);
        }
    }

    @Override
    public final void run() {
        String userId;
        try {
            // This is provisional: when the config has no user id set, it is replaced by the
            // estimate's id further down before the session starts.
            userId = this.config.getUserId();
            SdkConfig.setLogLevel(this.sdkConfig, this.config.getLogLevel());
            Logger2.info(decryptString(new int[]{}, (ViewConfiguration.getLongPressTimeout() >> 16) + 12).intern(), decryptString(new int[]{}, TextUtils.getTrimmedLength("") + 26).intern() + this.appKey);
            // The broadcast hub is enabled on the application context before any component below
            // is built.
            LocalBroadcastHub.getInstance(this.application.getApplicationContext()).enable();
            SdkConfig.setTestMode(this.sdkConfig, this.config.isTestMode());
            if (this.config.isTestMode()) {
                Logger2.debug(decryptString(new int[]{}, 12 - ExpandableListView.getPackedPositionGroup(0L)).intern(), decryptString(new int[]{}, View.getDefaultSize(0, 0) + 94).intern());
            }

            // The class probe's outcome is ignored, so a failed lookup never aborts
            // initialisation.
            try {
                float complexToFloat = TypedValue.complexToFloat(0);
                Class.forName(decryptString(new int[]{}, 20 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern());
            } catch (Throwable ignored) {
            }

            // An activity gives the richer device update; without one, device info comes from the
            // application.
            if (this.activity != null) {
                DeviceInfo3.updateFromActivity(this.activity);
            } else {
                DeviceInfo3.initFromApplication(this.application);
            }

            // Copies the app key and config values into device settings: initialisation source as
            // label, coppa flag as enabled, device id type, and metadata as extras.
            SdkConfig.getDeviceSettings(this.sdkConfig).setDisplayName(this.appKey);
            SdkConfig.getDeviceSettings(this.sdkConfig).setLabel(this.config.getInitializationSource());
            SdkConfig.getDeviceSettings(this.sdkConfig).setEnabled(this.config.getCoppa());
            SdkConfig.getDeviceSettings(this.sdkConfig).setDeviceIdType(this.config.getDeviceIdType());
            SdkConfig.getDeviceSettings(this.sdkConfig).setExtras(this.config.getMetaData());
            // Every component stored on SdkConfig gets the application context; only startSession
            // may receive the activity.
            Context appContext = this.application.getApplicationContext();
            SdkConfig.setApplicationContext(this.sdkConfig, appContext);
            SdkConfig.setAppContextInfo(this.sdkConfig, new AppContextInfo(appContext));
            SdkConfig target = this.sdkConfig;
            SdkConfig.getBannerViewFactory(this.sdkConfig);
            String storageName = BannerViewFactory.getStorageName();
            String emptyName = new String(new char[0]);
            SdkConfig.setAsyncStorage(target, new AsyncStorage(appContext, storageName, emptyName));
            // SdkCore is initialised before the report sender is built and before any listener is
            // added to it.
            SdkCore.getInstance().initialize(appContext, SdkConfig.getSharedState(this.sdkConfig), SdkConfig.getBannerViewFactory(this.sdkConfig), new StartCallback(this), SdkConfig.getStartOptions(this.sdkConfig));
            SdkConfig.setReportSender(this.sdkConfig, new ReportSender(appContext, SdkConfig.getSharedState(this.sdkConfig), SdkConfig.getBannerViewFactory(this.sdkConfig).getReportName()));
            // Read once and reused: the update listener, the EcpmEstimate and the EventSource all
            // see the same permission state.
            final String permissionState = PermissionUtils.getPermissionState(appContext);
            // On each update, SdkConfig.onStateChanged runs only when SdkCore's hasValue returns
            // false for the decoded key and permissionState.
            SdkCore.getInstance().addUpdateListener(new Finishable() {
                public static long cipherKey = 2401687394339677457L;
                public static int stateCounter;
                public static int stateIndex = 1;
                public SdkStartTask startTask;

                {
                    this.startTask = SdkStartTask.this;
                }

                // Decodes an obfuscated string constant.
                public static String decodeKey(String text, int step) {
                    char[] chars = text != null ? text.toCharArray() : null;
                    synchronized (XorCipherState.lock) {
                        XorCipherState.step = step;
                        char[] result = new char[chars.length];
                        XorCipherState.index = 0;

                        while (XorCipherState.index < chars.length) {
                            int position = XorCipherState.index;
                            result[position] = (char) (int) (chars[position] ^ XorCipherState.step * position ^ cipherKey);
                            XorCipherState.index++;
                        }

                        return new String(result);
                    }
                }

                @Override
                public final void onFinish() {
                    if (!SdkCore.getInstance().hasValue(decodeKey("", (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 26041).intern(), permissionState)) {
                        stateIndex = (stateCounter + 77) % 128;
                        SdkConfig.onStateChanged(this.startTask.sdkConfig);
                        stateIndex = (stateCounter + 17) % 128;
                    }

                }
            });
            // Once SdkCore is ready it receives the report sender stored on SdkConfig a few lines
            // earlier.
            SdkCore.getInstance().addReadyListener(new Finishable() {
                public SdkStartTask startTask;

                {
                    this.startTask = SdkStartTask.this;
                }

                @Override
                public final void onFinish() {
                    SdkCore.getInstance().setReportSender(SdkConfig.getReportSender(this.startTask.sdkConfig));
                }
            });
            SdkConfig.attachContext(this.sdkConfig, appContext);
            target = this.sdkConfig;
            DeviceSettings deviceSettings = SdkConfig.getDeviceSettings(this.sdkConfig);
            BannerViewFactory bannerViewFactory = SdkConfig.getBannerViewFactory(this.sdkConfig);
            boolean hasActivity = this.activity != null;
            String estimateState = permissionState;
            // Results this EcpmEstimate reports through ReportCallback go on as DeferredReportTask
            // events.
            ReportCallback reportCallback = new ReportCallback(this);
            EcpmEstimate ecpmEstimate = new EcpmEstimate(appContext, deviceSettings, bannerViewFactory, hasActivity, estimateState, reportCallback);
            SdkConfig.setEcpmEstimate(target, ecpmEstimate);
            // start() must run before getUserId so the estimate can supply the id that
            // startSession uses.
            if (!this.config.isUserIdSet()) {
                SdkConfig.getDeviceSettings(this.sdkConfig).start();
                userId = SdkConfig.getEcpmEstimate(this.sdkConfig).getUserId();
            }

            // JSON from the estimate is dispatched to the event context under BridgeKeys.CONFIG,
            // but only while reporting is enabled.
            if (this.sdkConfig.isReportingEnabled()) {
                SdkConfig.getEcpmEstimate(this.sdkConfig).setJsonListener(new JsonListener() {
                    public SdkStartTask startTask;

                    {
                        this.startTask = SdkStartTask.this;
                    }

                    @Override
                    public void onJson(JSONObject json) {
                        EventDispatcher.dispatch(SdkConfig.getEventContext(this.startTask.sdkConfig), BridgeKeys.CONFIG, json);
                    }
                });
            }

            // When the estimate's storage finishes, SdkConfig is told its state changed.
            SdkConfig.getEcpmEstimate(this.sdkConfig).setDoneCallback(new AsyncStorage.DoneCallback() {
                public SdkStartTask startTask;

                {
                    this.startTask = SdkStartTask.this;
                }

                @Override
                public final void onDone() {
                    SdkConfig.onStateChanged(this.startTask.sdkConfig);
                }
            });
            ItemStore itemStore = new ItemStore();
            target = this.sdkConfig;
            ReportSender reportSender = SdkConfig.getReportSender(this.sdkConfig);
            EcpmEstimate estimate = SdkConfig.getEcpmEstimate(this.sdkConfig);
            String sourceState = permissionState;
            // Init results from EventSource are routed to SdkConfig's own success and failure
            // notifications.
            ISAdQualityInitListener initListener = new ISAdQualityInitListener() {
                public SdkStartTask startTask;

                {
                    this.startTask = SdkStartTask.this;
                }

                @Override
                public final void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {
                    SdkConfig.notifyInitFailed(this.startTask.sdkConfig, error, message);
                }

                @Override
                public final void adQualitySdkInitSuccess() {
                    SdkConfig.notifyInitSuccess(this.startTask.sdkConfig);
                }
            };
            SdkConfig.setEventSource(target, new EventSource(reportSender, estimate, sourceState, itemStore, initListener));
            // The SdkConfig ad listener is read on every callback, so one set after initialisation
            // is still used, and a null listener drops the event.
            SdkConfig.getEventSource(this.sdkConfig).setAdListener(new ISAdQualityAdListener() {
                public SdkStartTask startTask;

                {
                    this.startTask = SdkStartTask.this;
                }

                @Override
                public final void adClosed(String adUnit, ISAdQualityAdType adType) {
                    if (SdkConfig.getAdListener(this.startTask.sdkConfig) != null) {
                        SdkConfig.getAdListener(this.startTask.sdkConfig).adClosed(adUnit, adType);
                    }

                }

                @Override
                public final void adDisplayed(String adUnit, ISAdQualityAdType adType) {
                    if (SdkConfig.getAdListener(this.startTask.sdkConfig) != null) {
                        SdkConfig.getAdListener(this.startTask.sdkConfig).adDisplayed(adUnit, adType);
                    }

                }
            });
            // Revenue reporter and segment converter wrap the event source and estimate, so they
            // must be built after both exist.
            target = this.sdkConfig;
            EventSource eventSource = SdkConfig.getEventSource(this.sdkConfig);
            SdkConfig.setRevenueReporter(target, new MediationRevenueReporter(eventSource));
            target = this.sdkConfig;
            estimate = SdkConfig.getEcpmEstimate(this.sdkConfig);
            SdkConfig.setSegmentConverter(target, new SegmentConverter(estimate));
            Logger2.log(decryptString(new int[]{}, 12 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), decryptString(new int[]{}, 32 - TextUtils.indexOf("", '0', 0, 0)).intern() + SdkConfig.getBannerViewFactory(this.sdkConfig).getVersionName());
            target = this.sdkConfig;
            // The activity is preferred as the session context when one was given.
            Context sessionContext = this.activity != null ? this.activity : appContext;
            SdkConfig.startSession(target, sessionContext, userId);
            // Post-init and pending tasks run only after the session has started and the context
            // is ready.
            SdkConfig.onContextReady(this.sdkConfig, appContext);
            SdkConfig.runPostInit(this.sdkConfig);
            SdkConfig.runPendingTasks(this.sdkConfig);
        } catch (Throwable e) {
            String message = decryptString(new int[]{}, MotionEvent.axisFromString("") + 35).intern();
            ErrorReporter2.report(decryptString(new int[]{}, (ViewConfiguration.getFadingEdgeLength() >> 16) + 12).intern(), message, e, true, false, true);
            ISAdQualityInitError error = ISAdQualityInitError.EXCEPTION_ON_INIT;
            SdkConfig.notifyInitFailed(this.sdkConfig, error, message);
        }

    }
}
