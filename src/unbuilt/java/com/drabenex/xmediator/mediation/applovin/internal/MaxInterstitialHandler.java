/*
 * Drives one AppLovin MAX interstitial for the mediation layer. initialize builds the
 * MaxInterstitialAd and registers it with the ad quality service. It wires a MaxEventListener,
 * wrapped by the quality monitor, as the ad and revenue listener, applies extra parameters and
 * then loads. SDK callbacks reach MaxEventListener, which finds the handler through a
 * WeakAdapterRef. It sends load outcomes to loadCallback, show events to showListener and quality
 * blocks to the expiration state. Before initialize and after destroy, maxAd is null, so load does
 * nothing and showing reports a Blocked failure. With debugging on, the detected creative type
 * passes from showing to revenue reporting through the static AdLoadStatus.status.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MaxInterstitialHandler implements Showable, Loadable, ShowableFromAdSpace, Expirable {
    /**
     * Passed to the MaxInterstitialAd constructor and printed by describe; the constructor
     * receives it as bidId.
     */
    public final String adUnitId;
    public final String logTag;
    /**
     * Set on the ad as local extra parameters on every load call. The map is read again each time,
     * so its contents at the moment of each load are what get sent.
     */
    public final Map localExtras;
    /**
     * When true, initialize logs a message and sets disable_auto_retries to "true" on the ad
     * before the custom extra parameters.
     */
    public final boolean disableAutoRetries;
    /**
     * Set once on the ad during initialize. Every key and value is cast to String there, so any
     * other value type throws a ClassCastException.
     */
    public final Map extraParameters;
    public MaxInterstitialAd maxAd;
    /**
     * Created in initialize; showAd refuses to show unless it exists and its canShow allows it.
     */
    public AdQualityAdMonitor adQualityMonitor;
    public LoadableListener loadListener;
    public AdapterShowListener showListener;
    /**
     * Holds the expiration listener, plus any blocked-by-ad-quality expiration that arrived before
     * a listener was set.
     */
    public final ExpirationHandler expirationState;
    /**
     * Receives load results from MaxEventListener; destroy clears it, so later load callbacks
     * report nothing.
     */
    public LoadCallback loadCallback;

    public MaxInterstitialHandler(String bidId, String logTag, Map localExtras, boolean disableAutoRetries, Map extraParameters) {
        this.adUnitId = bidId;
        this.logTag = logTag;
        this.localExtras = localExtras;
        this.disableAutoRetries = disableAutoRetries;
        this.extraParameters = extraParameters;
        // Each handler owns its own expiration state, which starts with no listener.
        this.expirationState = new ExpirationHandler();
    }

    /**
     * Lets the owner learn the outcome of the load that initialize starts: either the loaded MaxAd
     * or a RequestFailed error.
     */
    public interface LoadCallback {
        void onLoadFailed(AdapterLoadError.RequestFailed requestFailed);

        void onLoaded(MaxAd maxAd);
    }

    /**
     * Used as the prefix of every log message from this handler and its listener; for adUnitId X
     * it yields "bid id:  X ad type: Interstitial".
     */
    public final String describe() {
        return "bid id:  " + adUnitId + " ad type: Interstitial";
    }

    @Override
    public void destroy() {
        // Ends any creative detection that showAd started.
        if (FeatureFlags.debugEnabled) {
            AppLovinHtmlDetector.reset();
        }

        // The SDK ad is unregistered and destroyed only under this flag; otherwise only the
        // references below are dropped.
        if (FeatureFlags.revenueListenerEnabled) {
            MaxInterstitialAd maxAd = this.maxAd;

            if (maxAd != null) {
                maxAd.setListener(null);
            }

            MaxInterstitialAd currentAd = this.maxAd;

            if (currentAd != null) {
                currentAd.setRevenueListener(null);
            }

            MaxInterstitialAd adToDestroy = this.maxAd;

            if (adToDestroy != null) {
                adToDestroy.destroy();
            }
        }

        // Clearing these fields stops late SDK callbacks from reaching anyone, and nulling maxAd
        // makes isReady false and turns load into a no-op.
        loadCallback = null;
        showListener = null;
        // With the listener gone, a block that arrives later is kept as pending instead of being
        // delivered.
        expirationState.setListener(null);
        adQualityMonitor = null;
        maxAd = null;
    }

    @Override
    public LoadableListener getLoadListener() {
        return loadListener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return showListener;
    }

    @Override
    public boolean isReady() {
        MaxInterstitialAd maxAd = this.maxAd;

        // Returns false before initialize or after destroy rather than touching a null ad.
        return maxAd != null ? maxAd.isReady() : false;
    }

    @Override
    public void load() {
        // Local extras are applied again before each loadAd so that every request carries them.
        // With no ad created, both the loop and the load do nothing.
        for (Map.Entry entry : (Set<Map.Entry>) localExtras.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            MaxInterstitialAd maxAd = this.maxAd;

            if (maxAd != null) {
                maxAd.setLocalExtraParameter(key, value);
            }
        }

        MaxInterstitialAd maxAd = this.maxAd;

        if (maxAd != null) {
            maxAd.loadAd();
        }
    }

    @Override
    public void onShowed(Activity activity, String placementId) {
        showAd(activity, placementId);
    }

    @Override
    public void setLoadListener(LoadableListener loadableListener) {
        loadListener = loadableListener;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        showListener = adapterShowListener;
    }
    
    @Override
    public void setExpirationListener(AdapterExpirationListener listener) {
        expirationState.setListener(listener);
    }
    
    @Override
    public AdapterExpirationListener getExpirationListener() {
        return expirationState.listener;
    }

    @Override
    public void show(Activity activity) {
        showAd(activity, null);
    }

    /**
     * Shows only when a quality monitor exists and allows showing. Otherwise, including before
     * initialize, the show listener gets a Blocked failure and the SDK is never called.
     */
    public final void showAd(final Activity activity, final String placementId) {
        AdQualityAdMonitor monitor = adQualityMonitor;

        if (monitor != null && monitor.canShow()) {
            // Starts the HTML detector for this show; its callback records the detected creative
            // type through onButtonDetected.
            if (FeatureFlags.debugEnabled) {
                final String message = describe() + " ButtonDetect";
                Application application = activity.getApplication();
                // The detector is bound to the activity's application, and its verbose output
                // follows FeatureFlags.verboseEnabled.
                AppLovinHtmlDetector.start(application, logTag, message, FeatureFlags.verboseEnabled, value -> onButtonDetected(this, message, (CreativeType) value));
            }

            MaxInterstitialAd maxAd = this.maxAd;

            // The SDK receives a placement id only when one was given.
            if (placementId != null) {
                if (maxAd != null) {
                    maxAd.showAd(placementId, activity);
                }
            } else if (maxAd != null) {
                maxAd.showAd(activity);
            }
        } else {
            AdapterShowListener showListener = this.showListener;

            if (showListener != null) {
                showListener.onFailedToShow(new AdapterShowError.Blocked("Blocked by AdQuality"));
            }
        }
    }

    /**
     * Must run before load or show. It replaces maxAd and adQualityMonitor with fresh instances
     * and ends by calling load, whose result arrives at the callback stored here.
     */
    public final void initialize(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        WeakAdapterRef weakAdapterRef;

        // Holds this handler strongly or only weakly, depending on the flag
        if (FeatureFlags.listenerCleanupEnabled) {
            weakAdapterRef = new WeakAdapterRef(null, this);
        } else {
            weakAdapterRef = new WeakAdapterRef(new WeakReference(this), null);
        }

        // A single listener object serves as the ad listener, the revenue listener and the
        // quality-monitor listener.
        final MaxInterstitialHandler.MaxEventListener maxEventListener = new MaxEventListener(weakAdapterRef, logTag);
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId);
        maxAd = interstitialAd;
        // The monitor is given the new ad, its ad unit id, the interstitial ad type and MAX
        // mediation; requireNonNull throws if the SDK reports no ad unit id.
        adQualityMonitor = AdQualityServiceProvider.INSTANCE.getService().monitor(new AdQualityAdInfo(interstitialAd, Objects.requireNonNull(interstitialAd.getAdUnitId()), AdType.INTERSTITIAL, AdQualityMediation.MAX));
        MaxAdListener maxAdListener = null;
        AdQualityAdMonitor monitor = adQualityMonitor;

        if (monitor != null) {
            // The object returned by start, not maxEventListener itself, becomes the ad listener,
            // so SDK ad events pass through the monitor first.
            maxAdListener = (MaxAdListener) monitor.start(maxEventListener, maxEventListener);
        }

        // Throws NullPointerException when there is no monitor or start returned null, so setup
        // stops before any listener or parameter is set.
        maxAdListener.getClass();

        MaxInterstitialAd maxAd = this.maxAd;

        if (maxAd != null) {
            maxAd.setListener(maxAdListener);
        }

        maxAd = this.maxAd;

        if (maxAd != null) {
            maxAd.setRevenueListener(maxEventListener);
        }

        if (disableAutoRetries) {
            XMediatorLogger.INSTANCE.debug(logTag, () -> disableAutoRetryMessage(this));
            maxAd = this.maxAd;

            if (maxAd != null) {
                maxAd.setExtraParameter(
                        "disable_auto_retries",
                        "true"
                );
            }
        }

        // All entries are set on the ad before the first load begins.
        for (Map.Entry entry : (Set<Map.Entry>) this.extraParameters.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            maxAd = this.maxAd;

            if (maxAd != null) {
                maxAd.setExtraParameter(key, value);
            }
        }

        // Starts the first request immediately; load adds the local extras just before it.
        this.load();
    }

    /**
     * Stores the detected type in the static AdLoadStatus.status, which all handlers share, so a
     * later onAdRevenuePaid in debug mode reports it as creative_type.
     */
    public static final kotlin.h0 onButtonDetected(MaxInterstitialHandler maxInterstitialHandler, String message, CreativeType creativeType) {
        AdLoadStatus.status = creativeType;
        XMediatorLogger.INSTANCE.info(maxInterstitialHandler.logTag, () -> detectedMessage(message, creativeType));
        return kotlin.h0.a;
    }

    public static final String detectedMessage(String message, CreativeType creativeType) {
        return message + " - Detected: " + creativeType;
    }

    public static final String disableAutoRetryMessage(MaxInterstitialHandler maxInterstitialHandler) {
        return maxInterstitialHandler.describe() + " - Disabling auto retry";
    }

    /**
     * Reaches its handler only through ownerRef. Every callback first resolves the handler with
     * AdapterReferences.resolveAdapter and does nothing when that yields null.
     */
    public static final class MaxEventListener implements MaxAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {
        public final WeakAdapterRef ownerRef;
        public final String logTag;

        public MaxEventListener(WeakAdapterRef ownerRef, String logTag) {
            this.ownerRef = ownerRef;
            this.logTag = logTag;
        }

        @Override
        public void onAdBlocked(AdQualityAdInfo adQualityAdInfo, AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
            AdapterExpirationListener listener;
            Map extras;
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdBlocked");

            if (handler != null) {
                XMediatorLogger.INSTANCE.info(handler.logTag, () -> blockedMessage(handler, adQualityAdInfo, adQualityAdBlockedInfo));
                ExpirationHandler expirationState = handler.expirationState;
                // The block reason becomes a BlockedByAdQuality expiration reason; the blocked
                // info's extras are carried along when present, and null is passed otherwise.
                AdapterExpirationInfo info = new AdapterExpirationInfo(
                        new ExpirationReason.BlockedByAdQuality(adQualityAdBlockedInfo.getReason()),
                        (extras = adQualityAdBlockedInfo.getExtras()) != null ? kotlin.collections.x0.A(extras) : null
                );
                listener = expirationState.listener;

                // With no listener yet, the expiration is saved as pendingExpiration instead of
                // being dropped; a later block overwrites it.
                if (listener == null) {
                    expirationState.pendingExpiration = info;
                } else {
                    listener.onExpired(info);
                }
            }
        }

        public static final String blockedMessage(
                MaxInterstitialHandler maxInterstitialHandler,
                AdQualityAdInfo adQualityAdInfo,
                AdQualityAdBlockedInfo adQualityAdBlockedInfo
        ) {
            String message = maxInterstitialHandler.describe() + " onAdBlocked for adUnit: " + adQualityAdInfo.getAdUnitId() + ". Info: " + adQualityAdBlockedInfo;
            return message;
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdClicked");

            if (handler != null) {
                XMediatorLogger.INSTANCE.debug(handler.logTag, () -> clickedMessage(handler));
                // Reads through getShowListener, so after destroy the click goes nowhere.
                AdapterShowListener listener = handler.getShowListener();

                if (listener != null) {
                    listener.onClicked();
                }
            }
        }

        public static final String clickedMessage(MaxInterstitialHandler maxInterstitialHandler) {
            return maxInterstitialHandler.describe() + " onAdClicked";
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdDisplayFailed");

            if (handler != null) {
                XMediatorLogger.INSTANCE.error(handler.logTag, () -> displayFailedMessage(handler, maxError));

                // A failed display ends the detector that showAd started.
                if (FeatureFlags.debugEnabled) {
                    AppLovinHtmlDetector.reset();
                }

                AdapterShowListener listener = handler.getShowListener();

                if (listener != null) {
                    // The SDK error code and message are passed on as ShowFailed.
                    listener.onFailedToShow(new AdapterShowError.ShowFailed(Integer.valueOf(maxError.getCode()), maxError.getMessage()));
                }
            }
        }

        public static final String displayFailedMessage(MaxInterstitialHandler maxInterstitialHandler, MaxError maxError) {
            String message = maxInterstitialHandler.describe() + " onAdDisplayFailed with error: " + AdInfoUtils.describeError(maxError);
            return message;
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdDisplayed");

            if (handler != null) {
                XMediatorLogger.INSTANCE.debug(handler.logTag, () -> displayedMessage(handler));
                AdapterShowListener listener = handler.getShowListener();

                if (listener != null) {
                    listener.onShowed();
                }
            }
        }

        public static final String displayedMessage(MaxInterstitialHandler maxInterstitialHandler) {
            return maxInterstitialHandler.describe() + " onAdDisplayed";
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdHidden");

            if (handler != null) {
                XMediatorLogger.INSTANCE.debug(handler.logTag, () -> hiddenMessage(handler));

                // Dismissal ends the detector as well.
                if (FeatureFlags.debugEnabled) {
                    AppLovinHtmlDetector.reset();
                }

                AdapterShowListener listener = handler.getShowListener();

                if (listener != null) {
                    listener.onDismissed();
                }
            }
        }

        public static final String hiddenMessage(MaxInterstitialHandler maxInterstitialHandler) {
            return maxInterstitialHandler.describe() + " onAdHidden";
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdLoadFailed");

            if (handler != null) {
                XMediatorLogger.INSTANCE.info(handler.logTag, () -> loadFailedMessage(handler, maxError));
                // A second log line, under the waterfall tag, records the SDK's waterfall info for
                // the failed request.
                XMediatorLogger.INSTANCE.info(LogTags.waterfallTag, () -> failedMessage(maxError));
                LoadCallback loadCallback = handler.loadCallback;

                if (loadCallback != null) {
                    // Maps the SDK error to RequestFailed, keeping its code and message plus the
                    // mediated network's error message.
                    loadCallback.onLoadFailed(new AdapterLoadError.RequestFailed(
                            Integer.valueOf(maxError.getCode()), maxError.getMessage(), maxError.getMediatedNetworkErrorMessage())
                    );
                }
            }
        }

        public static final String loadFailedMessage(MaxInterstitialHandler maxInterstitialHandler, MaxError maxError) {
            String message = maxInterstitialHandler.describe() + " onAdLoadFailed with error: " + AdInfoUtils.describeError(maxError);
            return message;
        }

        public static final String failedMessage(MaxError maxError) {
            return "Failed: " + maxError.getWaterfall();
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdLoaded");

            if (handler != null) {
                // An ad that AdInfoUtils judges invalid is reported as a failed load with code
                // 100301 and message invalid_ad, and never as loaded.
                if (AdInfoUtils.isInvalid(maxAd)) {
                    XMediatorLogger.INSTANCE.error(handler.logTag, () -> invalidAdMessage(handler, maxAd));
                    LoadCallback loadCallback = handler.loadCallback;

                    if (loadCallback != null) {
                        loadCallback.onLoadFailed(new AdapterLoadError.RequestFailed(Integer.valueOf(100301), "invalid_ad", null, 4, null));
                    }
                } else {
                    // A valid ad is logged under both the handler tag and the waterfall tag, then
                    // handed to loadCallback as is.
                    XMediatorLogger.INSTANCE.info(handler.logTag, () -> loadedWithBidMessage(handler, maxAd));
                    XMediatorLogger.INSTANCE.info(LogTags.waterfallTag, () -> loadedMessage(maxAd));
                    LoadCallback loadCallback = handler.loadCallback;

                    if (loadCallback != null) {
                        loadCallback.onLoaded(maxAd);
                    }
                }
            }
        }

        public static final String invalidAdMessage(MaxInterstitialHandler maxInterstitialHandler, MaxAd maxAd) {
            String message = maxInterstitialHandler.describe() + " - onAdLoaded but ad is invalid. AdUnitId " + maxInterstitialHandler.adUnitId + " - Waterfall " + maxAd.getWaterfall() + " - Ad Info " + AdInfoUtils.describeAd(maxAd);
            return message;
        }

        public static final String loadedWithBidMessage(MaxInterstitialHandler maxInterstitialHandler, MaxAd maxAd) {
            String message = maxInterstitialHandler.describe() + " - Loaded  with bidInfo: " + AdInfoUtils.describeAd(maxAd);
            return message;
        }

        public static final String loadedMessage(MaxAd maxAd) {
            return "Load: " + maxAd.getWaterfall();
        }

        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            MaxInterstitialHandler handler = (MaxInterstitialHandler) AdapterReferences.resolveAdapter(this.ownerRef, this.logTag, "onAdRevenuePaid");

            if (handler != null) {
                XMediatorLogger.INSTANCE.info(handler.logTag, () -> revenueMessage(handler, maxAd));
                // The impression's eCPM comes from AdInfoUtils.ecpmOf, and its extras carry the
                // ad's network name under reported_sub_network.
                AdapterImpressionInfo impressionInfo = new AdapterImpressionInfo(
                        Float.valueOf(AdInfoUtils.ecpmOf(maxAd)),
                        kotlin.collections.w0.g(kotlin.x.a("reported_sub_network", maxAd.getNetworkName()))
                );

                if (FeatureFlags.debugEnabled) {
                    // Copies the extras and adds creative_type derived from AdLoadStatus.status:
                    // ordinal 0 gives cta, ordinal 1 gives nxt and any other ordinal gives unk.
                    // For example, a status of ordinal 1 yields creative_type nxt.
                    HashMap extras = new HashMap<>(impressionInfo.getExtras());
                    int ordinal = AdLoadStatus.status.ordinal();
                    String status;

                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            status = "unk";
                        } else {
                            status = "nxt";
                        }
                    } else {
                        status = "cta";
                    }

                    extras.put("creative_type", status);
                    // The new info keeps the original eCPM and replaces only the extras.
                    AdapterImpressionInfo adapterImpressionInfo = new AdapterImpressionInfo(impressionInfo.getEcpm(), extras);
                    AdapterShowListener showListener = handler.getShowListener();

                    if (showListener != null) {
                        showListener.onNetworkImpression(adapterImpressionInfo);
                    }
                } else {
                    // Without debugging, the impression info is forwarded unchanged.
                    AdapterShowListener listener = handler.getShowListener();

                    if (listener != null) {
                        listener.onNetworkImpression(impressionInfo);
                    }
                }
            }
        }

        public static final String revenueMessage(MaxInterstitialHandler maxInterstitialHandler, MaxAd maxAd) {
            String message = maxInterstitialHandler.describe() + " - onAdRevenuePaid  with bidInfo: " + AdInfoUtils.describeAd(maxAd);
            return message;
        }
    }
}
