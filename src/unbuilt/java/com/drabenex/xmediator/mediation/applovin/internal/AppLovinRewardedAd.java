/*
 * Wraps one AppLovin MAX rewarded ad for the mediation core. startLoad claims the ad unit in a
 * static registry, creates the MaxRewardedAd, routes a callback object through an ad-quality
 * monitor, applies extra parameters and then calls load. MAX events arrive at
 * AppLovinRewardedAdListener, which looks up the owning wrapper and forwards each event to the
 * load callback, show listener, reward listener or expiration handler. Showing goes ahead only
 * while the ad-quality monitor reports canShow. The registry entry is released on load failure,
 * display failure, hide and destroy, so the same ad unit can be registered again. The listener
 * fields are plain public fields, and AppLovinRewardedAdapter also writes them directly.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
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
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class AppLovinRewardedAd implements Showable, Loadable, Rewardable, ShowableFromAdSpace, Expirable {
    /**
     * Key for the static registry and the id passed to MaxRewardedAd.getInstance; describe also
     * prints it.
     */
    public final String adUnitId;
    /**
     * Null until startLoad and again after destroy; every use checks for null, so load does
     * nothing and isReady returns false outside that window.
     */
    public MaxRewardedAd rewardedAd;
    public AdapterShowListener showListener;
    public final String logTag;
    /**
     * Copied onto the MAX ad on every call to load, while extraParameters are set only once, in
     * startLoad.
     */
    public final Map localExtras;
    /**
     * When true, startLoad sets the disable_auto_retries extra parameter to "true" before loading.
     */
    public final boolean disableAutoRetry;
    public final Map extraParameters;
    public RewardListener rewardListener;
    public LoadableListener loadListener;
    /**
     * Receives the raw MAX load result. startLoad sets it and destroy clears it; it is separate
     * from loadListener, which this class only stores and returns.
     */
    public LoadCallback loadCallback;
    /**
     * Set in startLoad from the ad-quality service and cleared by destroy; while it is null,
     * showAd reports Blocked.
     */
    public AdQualityAdMonitor adQualityMonitor;
    /**
     * Holds the expiration listener and, when an ad is blocked before a listener is attached, the
     * pending expiration info.
     */
    public final ExpirationHandler expirationHandler = new ExpirationHandler();
    /**
     * Static, so every instance shares it. A register call that returns false makes startLoad fail
     * with ALREADY_LOADED.
     */
    public static final PreloadedAdCache<AppLovinRewardedAd> registry = new PreloadedAdCache<>();

    public AppLovinRewardedAd(String adUnitId, String logTag, Map<String, ? extends Object> localExtras, boolean disableAutoRetry, Map<String, String> extraParameters) {
        this.adUnitId = adUnitId;
        this.logTag = logTag;
        this.localExtras = localExtras;
        this.disableAutoRetry = disableAutoRetry;
        this.extraParameters = extraParameters;
    }

    /**
     * Common prefix for the log messages in this class; for adUnitId "abc" it yields "Bid id:  abc
     * ad type: Rewarded", with two spaces after the colon.
     */
    public final String describe() {
        return "Bid id:  " + this.adUnitId + " ad type: Rewarded";
    }

    @Override
    public final LoadableListener getLoadListener() {
        return this.loadListener;
    }

    @Override
    public final RewardListener getRewardListener() {
        return this.rewardListener;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    public final boolean isReady() {
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            return maxRewardedAd.isReady();
        }
        return false;
    }

    @Override
    public final void load() {
        // Local extras are re-applied on each call, so a reload sends the same values; when
        // rewardedAd is null the loop sets nothing and no load starts.
        Iterator it = this.localExtras.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> obj = (Map.Entry)it.next();
            String key = obj.getKey();
            Object value = obj.getValue();
            MaxRewardedAd maxRewardedAd = this.rewardedAd;
            if (maxRewardedAd != null) {
                maxRewardedAd.setLocalExtraParameter(key, value);
            }
        }
        MaxRewardedAd maxRewardedAd2 = this.rewardedAd;
        if (maxRewardedAd2 != null) {
            maxRewardedAd2.loadAd();
        }
    }

    @Override
    public final void onShowed(Activity activity, String placementId) {
        showAd(activity, placementId);
    }

    @Override
    public final void setExpirationListener(AdapterExpirationListener listener) {
        this.expirationHandler.setListener(listener);
    }

    @Override
    public final void setLoadListener(LoadableListener listener) {
        this.loadListener = listener;
    }

    @Override
    public final void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public final void setShowListener(AdapterShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public final void show(Activity activity) {
        showAd(activity, null);
    }

    @Override
    public final AdapterExpirationListener getExpirationListener() {
        return this.expirationHandler.listener;
    }

    /**
     * Gates the show on the ad-quality monitor: a null monitor (before startLoad or after destroy)
     * or canShow returning false sends AdapterShowError.Blocked to the show listener, and MAX is
     * never called.
     */
    public final void showAd(final Activity activity, String placementId) {
        AdQualityAdMonitor adQualityAdMonitor = this.adQualityMonitor;
        if (adQualityAdMonitor == null || !adQualityAdMonitor.canShow()) {
            AdapterShowListener adapterShowListener = this.showListener;
            if (adapterShowListener != null) {
                adapterShowListener.onFailedToShow(new AdapterShowError.Blocked("Blocked by AdQuality"));
            }
        } else {
            // In debug mode a creative detector starts on the activity's application before the
            // show. Its callback stores the detected type through onCreativeDetected, and display
            // failure, hide and destroy stop it.
            if (FeatureFlags.debugEnabled) {
                final String str = describe() + " ButtonDetect";
                Application application = activity.getApplication();
                AppLovinHtmlDetector.initialize(application, this.logTag, str, FeatureFlags.verboseEnabled,
                        detected -> AppLovinRewardedAd.onCreativeDetected(this, str, (CreativeType) detected));
            }
            MaxRewardedAd maxRewardedAd = this.rewardedAd;
            // A non-null placement id selects the MAX overload that takes the placement; otherwise
            // the plain overload is used.
            if (placementId != null) {
                if (maxRewardedAd != null) {
                    maxRewardedAd.showAd(placementId, activity);
                }
            } else if (maxRewardedAd != null) {
                maxRewardedAd.showAd(activity);
            }
        }
    }

    /**
     * One callback object for MAX ad events, MAX revenue events and ad-quality blocking. Every
     * handler first resolves the owning wrapper through ownerRef and returns without doing
     * anything when resolveAdapter gives null.
     */
    public static final class AppLovinRewardedAdListener implements MaxRewardedAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {
        /**
         * Resolved again on every callback; startLoad decides whether it holds the wrapper weakly
         * or strongly.
         */
        public final WeakAdapterRef ownerRef;
        public final String tag;

        public AppLovinRewardedAdListener(WeakAdapterRef ownerRef, String tag) {
            this.ownerRef = ownerRef;
            this.tag = tag;
        }

        @Override
        public final void onAdBlocked(AdQualityAdInfo adInfo, AdQualityAdBlockedInfo blockedInfo) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdBlocked"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger.INSTANCE.info(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.blockedMessage(adapterFrom, adInfo, blockedInfo);
            });
            ExpirationHandler expirationHandler = adapterFrom.expirationHandler;
            Map<String, Object> extras = blockedInfo.getExtras();
            AdapterExpirationInfo expirationInfo = new AdapterExpirationInfo(new ExpirationReason.BlockedByAdQuality(blockedInfo.getReason()),
                    extras != null ? kotlin.collections.x0.A(extras) : null);
            AdapterExpirationListener expirationListener = expirationHandler.listener;
            if (expirationListener == null) {
                // Kept until an expiration listener is attached
                expirationHandler.pendingInfo = expirationInfo;
                return;
            }
            // With a listener already attached, the expiration is delivered at once and nothing is
            // stored as pending.
            expirationListener.onExpired(expirationInfo);
        }

        @Override
        public final void onAdClicked(MaxAd maxAd) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdClicked"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger.INSTANCE.debug(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.clickedMessage(adapterFrom);
            });
            AdapterShowListener adapterShowListener = adapterFrom.showListener;
            if (adapterShowListener != null) {
                adapterShowListener.onClicked();
            }
        }

        @Override
        public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdDisplayFailed"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger.INSTANCE.error(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.displayFailedMessage(adapterFrom, error);
            });
            if (FeatureFlags.debugEnabled) {
                AppLovinHtmlDetector.stopDetection();
            }
            AppLovinRewardedAd.registry.unregister(adapterFrom.adUnitId, adapterFrom);
            AdapterShowListener adapterShowListener = adapterFrom.showListener;
            if (adapterShowListener != null) {
                adapterShowListener.onFailedToShow(new AdapterShowError.ShowFailed(error.getCode(), error.getMessage()));
            }
        }

        @Override
        public final void onAdDisplayed(MaxAd ad) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdDisplayed"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger.INSTANCE.debug(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.displayedMessage(adapterFrom);
            });
            AdapterShowListener adapterShowListener = adapterFrom.showListener;
            if (adapterShowListener != null) {
                adapterShowListener.onShowed();
            }
        }

        @Override
        public final void onAdHidden(MaxAd ad) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdHidden"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger.INSTANCE.debug(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.hiddenMessage(adapterFrom);
            });
            if (FeatureFlags.debugEnabled) {
                AppLovinHtmlDetector.stopDetection();
            }
            AppLovinRewardedAd.registry.unregister(adapterFrom.adUnitId, adapterFrom);
            AdapterShowListener adapterShowListener = adapterFrom.showListener;
            if (adapterShowListener != null) {
                adapterShowListener.onDismissed();
            }
        }

        @Override
        public final void onAdLoadFailed(String adUnitId, MaxError error) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdLoadFailed"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            xMediatorLogger.info(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.loadFailedMessage(adapterFrom, error);
            });
            xMediatorLogger.info(LogTags.eventTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.failedWaterfallMessage(error);
            });
            // Released before the callback runs, so a retry started from inside onFailed can
            // register the same ad unit again.
            AppLovinRewardedAd.registry.unregister(adapterFrom.adUnitId, adapterFrom);
            AppLovinRewardedAd.LoadCallback loadCallback = adapterFrom.loadCallback;
            if (loadCallback != null) {
                loadCallback.onFailed(new AdapterLoadError.RequestFailed(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorMessage()));
            }
        }

        @Override
        public final void onAdLoaded(MaxAd ad) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdLoaded"));
            if (adapterFrom == null) {
                return;
            }
            if (AdInfoUtils.isInvalid(ad)) {
                XMediatorLogger.INSTANCE.error(adapterFrom.logTag, () -> {
                    return AppLovinRewardedAd.AppLovinRewardedAdListener.invalidAdMessage(adapterFrom, ad);
                });
                AppLovinRewardedAd.LoadCallback loadCallback = adapterFrom.loadCallback;
                if (loadCallback != null) {
                    loadCallback.onFailed(new AdapterLoadError.RequestFailed(100301, "invalid_ad", null, 4, null));
                }
            } else {
                XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
                xMediatorLogger.info(adapterFrom.logTag, () -> {
                    return AppLovinRewardedAd.AppLovinRewardedAdListener.loadedMessage(adapterFrom, ad);
                });
                xMediatorLogger.info(LogTags.eventTag, () -> {
                    return AppLovinRewardedAd.AppLovinRewardedAdListener.loadedWaterfallMessage(ad);
                });
                AppLovinRewardedAd.LoadCallback loadCallback2 = adapterFrom.loadCallback;
                if (loadCallback2 != null) {
                    loadCallback2.onLoaded(ad);
                }
            }
        }

        @Override
        public final void onAdRevenuePaid(MaxAd ad) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onAdRevenuePaid"));
            if (adapterFrom == null) {
                return;
            }
            final XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            xMediatorLogger.info(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.revenuePaidMessage(adapterFrom, ad);
            });
            AdapterImpressionInfo impressionInfo = 
                    new AdapterImpressionInfo(
                            AdInfoUtils.revenueOf(ad), 
                            kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("reported_sub_network", ad.getNetworkName()))
                    );
            if (FeatureFlags.debugEnabled) {
                // A HashMap copy is needed because mapOf with one pair gives a read-only map; the
                // new AdapterImpressionInfo keeps the original ecpm.
                HashMap hashMap = new HashMap(impressionInfo.getExtras());
                // Tag the impression with the last detected creative type
                int ordinal = AdLoadStatus.status.ordinal();
                // Ordinal 0 of AdLoadStatus.status gives "cta", ordinal 1 gives "nxt" and any
                // other gives "unk". Because status is static, the value is whatever the most
                // recent detection by any rewarded ad stored.
                hashMap.put("creative_type", ordinal != 0 ? (ordinal != 1 ? "unk" : "nxt") : "cta");
                xMediatorLogger.debug(adapterFrom.logTag, () -> {
                    return AppLovinRewardedAd.AppLovinRewardedAdListener.mergedExtrasMessage(adapterFrom, hashMap);
                });
                AdapterShowListener adapterShowListener = adapterFrom.showListener;
                if (adapterShowListener != null) {
                    adapterShowListener.onNetworkImpression(new AdapterImpressionInfo(impressionInfo.getEcpm(), hashMap));
                }
            } else {
                AdapterShowListener adapterShowListener2 = adapterFrom.showListener;
                if (adapterShowListener2 != null) {
                    adapterShowListener2.onNetworkImpression(impressionInfo);
                }
            }
        }

        @Override
        public final void onUserRewarded(MaxAd ad, MaxReward reward) {
            AppLovinRewardedAd adapterFrom = ((AppLovinRewardedAd)AdapterReferences.resolveAdapter(this.ownerRef, this.tag, "onUserRewarded"));
            if (adapterFrom == null) {
                return;
            }
            XMediatorLogger.INSTANCE.debug(adapterFrom.logTag, () -> {
                return AppLovinRewardedAd.AppLovinRewardedAdListener.rewardedMessage(adapterFrom);
            });
            RewardListener rewardListener = adapterFrom.rewardListener;
            if (rewardListener != null) {
                rewardListener.onEarnReward();
            }
        }

        /**
         * The message builders below run inside the lambdas handed to XMediatorLogger, and most
         * start with the wrapper's describe() text.
         */
        public static final String blockedMessage(AppLovinRewardedAd appLovinRewardedAd, AdQualityAdInfo adQualityAdInfo, AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
            return appLovinRewardedAd.describe() + " onAdBlocked for adUnit: " + adQualityAdInfo.getAdUnitId() + ". Info: " + adQualityAdBlockedInfo;
        }

        public static final String clickedMessage(AppLovinRewardedAd appLovinRewardedAd) {
            return appLovinRewardedAd.describe() + " onAdClicked";
        }

        public static final String displayFailedMessage(AppLovinRewardedAd appLovinRewardedAd, MaxError maxError) {
            return appLovinRewardedAd.describe() + " onAdDisplayFailed with error: " + AdInfoUtils.describeError(maxError);
        }

        public static final String displayedMessage(AppLovinRewardedAd appLovinRewardedAd) {
            return appLovinRewardedAd.describe() + " onAdDisplayed";
        }

        public static final String hiddenMessage(AppLovinRewardedAd appLovinRewardedAd) {
            return appLovinRewardedAd.describe() + " onAdHidden";
        }

        public static final String loadFailedMessage(AppLovinRewardedAd appLovinRewardedAd, MaxError maxError) {
            return appLovinRewardedAd.describe() + " onAdLoadFailed with error: " + AdInfoUtils.describeError(maxError);
        }

        /**
         * Uses the waterfall carried by MAX's error for the shared event log;
         * loadedWaterfallMessage does the same for successful loads.
         */
        public static final String failedWaterfallMessage(MaxError maxError) {
            return "Failed: " + maxError.getWaterfall();
        }

        public static final String invalidAdMessage(AppLovinRewardedAd appLovinRewardedAd, MaxAd maxAd) {
            return appLovinRewardedAd.describe() + " - Loaded but ad is invalid. AdUnitId " + appLovinRewardedAd.adUnitId + " - Waterfall " + maxAd.getWaterfall() + " - Ad Info " + AdInfoUtils.describeAd(maxAd);
        }

        public static final String loadedMessage(AppLovinRewardedAd appLovinRewardedAd, MaxAd maxAd) {
            return appLovinRewardedAd.describe() + " - Loaded  with bidInfo: " + AdInfoUtils.describeAd(maxAd);
        }

        public static final String loadedWaterfallMessage(MaxAd maxAd) {
            return "Load: " + maxAd.getWaterfall();
        }

        public static final String revenuePaidMessage(AppLovinRewardedAd appLovinRewardedAd, MaxAd maxAd) {
            return appLovinRewardedAd.describe() + " - onAdRevenuePaid  with bidInfo: " + AdInfoUtils.describeAd(maxAd);
        }

        public static final String mergedExtrasMessage(AppLovinRewardedAd appLovinRewardedAd, HashMap hashMap) {
            return appLovinRewardedAd.describe() + " onAdRevenuePaid mergedExtras: " + hashMap;
        }

        public static final String rewardedMessage(AppLovinRewardedAd appLovinRewardedAd) {
            return appLovinRewardedAd.describe() + " onUserRewarded";
        }
    }

    /**
     * Receives the outcome of one startLoad: onFailed for ALREADY_LOADED, MAX load errors and
     * invalid ads, and onLoaded with the MAX ad otherwise.
     */
    public interface LoadCallback {
        void onFailed(AdapterLoadError.RequestFailed adapterLoadError);

        void onLoaded(MaxAd maxAd);
    }

    @Override
    public final void destroy() {
        if (FeatureFlags.debugEnabled) {
            AppLovinHtmlDetector.stopDetection();
        }
        registry.unregister(this.adUnitId, this);
        // MAX listeners are cleared only when revenueListenerEnabled is set; otherwise the MAX ad
        // keeps its listener objects after this wrapper drops its own references.
        if (FeatureFlags.revenueListenerEnabled) {
            MaxRewardedAd maxRewardedAd = this.rewardedAd;
            if (maxRewardedAd != null) {
                maxRewardedAd.setListener(null);
            }
            MaxRewardedAd maxRewardedAd2 = this.rewardedAd;
            if (maxRewardedAd2 != null) {
                maxRewardedAd2.setRevenueListener(null);
            }
        }
        this.loadCallback = null;
        this.showListener = null;
        this.rewardListener = null;
        this.expirationHandler.setListener(null);
        this.adQualityMonitor = null;
        this.rewardedAd = null;
    }

    /**
     * Must run before load or show: it claims the ad unit, wires MAX and ad quality, and ends by
     * calling load. Results come back only through the callback.
     */
    public final void startLoad(LoadCallback callback) {
        Object monitorListener = null;
        // Stored before the registry check, so even a rejected start leaves this callback set on
        // the wrapper.
        this.loadCallback = callback;
        // A start for an ad unit that is already registered gets ALREADY_LOADED straight away, and
        // nothing is created or loaded.
        if (!registry.register(this.adUnitId, this)) {
            XMediatorLogger.INSTANCE.error(this.logTag, () -> {
                return AppLovinRewardedAd.alreadyLoadedMessage(this);
            });
            callback.onFailed(new AdapterLoadError.RequestFailed(null, "ALREADY_LOADED", null, 5, null));
            return;
        }
        // With listener cleanup enabled the listener holds this ad strongly, otherwise only weakly
        AppLovinRewardedAdListener adListener = new AppLovinRewardedAdListener(FeatureFlags.listenerCleanupEnabled ? new WeakAdapterRef<>(null, this) : new WeakAdapterRef<>(new WeakReference<>(this), null), this.logTag);
        MaxRewardedAd instance = MaxRewardedAd.getInstance(this.adUnitId);
        this.rewardedAd = instance;
        // The monitor is built from the MAX ad, its ad unit id, type REWARDED and mediation MAX;
        // requireNonNull throws if MAX gives no ad unit id.
        AdQualityAdMonitor monitor = AdQualityServiceProvider.INSTANCE.getService().monitor(new AdQualityAdInfo(instance, Objects.requireNonNull(instance.getAdUnitId()), AdType.REWARDED, AdQualityMediation.MAX));
        this.adQualityMonitor = monitor;
        if (monitor != null) {
            // The monitor receives the listener in both roles and returns the object that MAX will
            // call for ad events.
            monitorListener = monitor.start(adListener, adListener);
        }
        // The object from start must be a MaxRewardedAdListener. A null monitor leaves
        // monitorListener null, so requireNonNull throws NullPointerException here, after the ad
        // unit has already been registered.
        MaxRewardedAdListener maxRewardedAdListener = (MaxRewardedAdListener) Objects.requireNonNull(monitorListener);
        MaxRewardedAd maxRewardedAd = this.rewardedAd;
        if (maxRewardedAd != null) {
            maxRewardedAd.setListener(maxRewardedAdListener);
        }
        MaxRewardedAd maxRewardedAd2 = this.rewardedAd;
        if (maxRewardedAd2 != null) {
            // Revenue events skip the monitor and go straight to the listener.
            maxRewardedAd2.setRevenueListener(adListener);
        }
        if (this.disableAutoRetry) {
            XMediatorLogger.INSTANCE.debug(this.logTag, () -> {
                return AppLovinRewardedAd.disablingAutoRetryMessage(this);
            });
            MaxRewardedAd maxRewardedAd3 = this.rewardedAd;
            if (maxRewardedAd3 != null) {
                maxRewardedAd3.setExtraParameter("disable_auto_retries", "true");
            }
        }
        // Applied after the auto-retry flag, so an entry with the key disable_auto_retries is set
        // again after the value above.
        Iterator it = this.extraParameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> obj = (Map.Entry)it.next();
            String key = obj.getKey();
            String value = obj.getValue();
            MaxRewardedAd maxRewardedAd4 = this.rewardedAd;
            if (maxRewardedAd4 != null) {
                maxRewardedAd4.setExtraParameter(key, value);
            }
        }
        // load applies the local extras and starts the MAX request.
        load();
    }

    public static final String alreadyLoadedMessage(AppLovinRewardedAd appLovinRewardedAd) {
        return appLovinRewardedAd.describe() + " already loaded";
    }

    public static final String disablingAutoRetryMessage(AppLovinRewardedAd appLovinRewardedAd) {
        return appLovinRewardedAd.describe() + " - Disabling auto retry";
    }

    /**
     * Target of the detection callback: stores the type in the static AdLoadStatus.status that
     * onAdRevenuePaid reads, logs it, and returns kotlin.Unit as the callback's result.
     */
    public static final kotlin.Unit onCreativeDetected(AppLovinRewardedAd appLovinRewardedAd, String str, CreativeType creativeType) {
        AdLoadStatus.status = creativeType;
        XMediatorLogger.INSTANCE.info(appLovinRewardedAd.logTag, () -> {
            return AppLovinRewardedAd.detectedMessage(str, creativeType);
        });
        return kotlin.Unit.INSTANCE;
    }

    public static final String detectedMessage(String str, CreativeType creativeType) {
        return str + " - Detected: " + creativeType;
    }
}
