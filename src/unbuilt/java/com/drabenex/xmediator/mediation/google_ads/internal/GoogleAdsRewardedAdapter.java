/*
 * Adapts the Google Mobile Ads rewarded format to the mediation RewardedAdapter contract, with
 * every load passing through an AdQuality monitor. The constructor registers the ad unit with the
 * monitor and keeps the load callback the monitor returns. onLoad sends a request to that
 * callback, and on success the inner RewardedAdMonitorCallback stores the ad that isReady and
 * onShowed rely on. onShowed asks the monitor whether showing is allowed, then attaches content,
 * paid-event and reward listeners before showing. If the monitor blocks an ad, the block is
 * reported as an expiration, or held in expirationHolder when no expiration listener is set yet.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

public final class GoogleAdsRewardedAdapter extends RewardedAdapter implements Expirable {
    public final AdConfig config;
    public final Context appContext;
    public final AdLogger logger;
    /**
     * Held weakly so the adapter does not keep an Activity from being garbage collected; it
     * supplies extras for the request and may supply the context for loading.
     */
    public final WeakReference<Activity> activityRef;
    public final ExpirationListenerHolder expirationHolder = new ExpirationListenerHolder();
    /**
     * The loaded ad. It stays null until onAdLoaded runs and is reset to null by onDestroy, which
     * makes isReady false again.
     */
    public RewardedAd ad;
    public final AdQualityAdMonitor adQualityMonitor;
    public final RewardedAdLoadCallback loadCallback;

    public GoogleAdsRewardedAdapter(AdConfig config, Application appContext, AdLogger logger,
                                    WeakReference<Activity> activityRef) {
        this.config = config;
        this.appContext = appContext;
        this.logger = logger;
        this.activityRef = activityRef;
        // The null first argument and the fixed REWARDED and ADMANAGER values describe this ad
        // unit to the AdQuality service.
        AdQualityAdInfo info = new AdQualityAdInfo(
                null, config.adUnitId,
                AdType.REWARDED,
                AdQualityMediation.ADMANAGER);
        adQualityMonitor = AdQualityServiceProvider.INSTANCE.getService().monitor(info);
        // One object serves as both the load callback and the monitor listener, so load results
        // and block notices reach the same inner class.
        RewardedAdMonitorCallback monitorCallback = new RewardedAdMonitorCallback();
        // The monitor hands back the callback that is passed to the ad loader
        loadCallback = (RewardedAdLoadCallback) adQualityMonitor.start(
                monitorCallback,
                monitorCallback
        );
    }

    @Override
    public boolean isReady() {
        // Ready depends only on whether an ad is held, not on whether AdQuality would let it show.
        boolean ready = ad != null;
        logger.logDebug(() -> readyMessage(ready));
        return ready;
    }

    @Override
    public void onLoad() {
        logger.logDebug(GoogleAdsRewardedAdapter::loadMessage);
        // The builder is given the configured request format and request agent, then extras drawn
        // from the activity and config.requestExtras, and only then built.
        AdManagerAdRequest adRequest =
                AdRequestExtras.addExtras(
                        (AdManagerAdRequest.Builder) AdRequestBuilders.createBuilder(
                                new AdManagerAdRequest.Builder(), config.requestFormat
                        ).setRequestAgent(config.requestAgent),
                        activityRef,
                        config.requestExtras
                ).build();

        Context context = ContextResolver.resolveContext(config, activityRef, appContext);
        // The result does not come back here but arrives later on loadCallback, which ends in
        // RewardedAdMonitorCallback.
        RewardedAd.load(context, config.adUnitId, adRequest, loadCallback);
    }

    @Override
    public void onShowed(Activity activity) {
        logger.logDebug(GoogleAdsRewardedAdapter::showMessage);
        // The AdQuality check comes first, so a blocked ad reports Blocked even when an ad is
        // held.
        if (adQualityMonitor.canShow()) {
            if (ad == null) {
                // This branch means the monitor allowed a show but no ad was ever stored, for
                // example after onDestroy or before any load finished. It reports code 0.
                var error = new AdapterShowError.ShowFailed(0, "Ad was null but not blocked");
                var listener = getShowListener();
                if (listener != null) {
                    listener.onFailedToShow(error);
                } else {
                    AdLogUtils.logMissingListener(logger, "onFailedToShow");
                }
                return;
            }
            // A new content callback is attached on each show so that dismissal, click, impression
            // and show-failure events reach this adapter's show listener.
            ad.setFullScreenContentCallback(new RewardedContentCallback(this));
            if (ad != null) {
                // The paid listener must be in place before show so revenue events from this
                // showing are not lost.
                ad.setOnPaidEventListener(paidEventListener());
            }
            if (ad != null) {
                ad.show(activity, userEarnedRewardListener());
            }
        } else {
            AdapterShowError error = new AdapterShowError.Blocked("Blocked by AdQuality");
            var listener = getShowListener();
            if (listener != null) {
                listener.onFailedToShow(error);
            } else {
                AdLogUtils.logMissingListener(logger, "onFailedToShow");
            }
        }
    }

    @Override
    public void onDestroy() {
        logger.logDebug(GoogleAdsRewardedAdapter::destroyMessage);
        ad = null;
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener listener) {
        expirationHolder.setListener(listener);
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return expirationHolder.listener;
    }

    /**
     * A new listener is built on each call. Each paid event is logged with its currency, precision
     * and micros, then passed to AdLogUtils together with config.trackImpressions.
     */
    public OnPaidEventListener paidEventListener() {
        return value -> {
            logger.logDebug(() -> paidEventMessage(value));
            AdLogUtils.notifyPaidEvent(this, logger, config.trackImpressions, value);
        };
    }

    /**
     * The RewardItem passed in by the SDK is not forwarded; the reward listener only learns that a
     * reward was earned.
     */
    public OnUserEarnedRewardListener userEarnedRewardListener() {
        return rewardItem -> {
            logger.logDebug(GoogleAdsRewardedAdapter::userEarnedRewardMessage);
            var rewardListener = getRewardListener();
            if (rewardListener != null) {
                rewardListener.onEarnReward();
            } else {
                AdLogUtils.logMissingListener(logger, "onEarnReward");
            }
        };
    }

    public final class RewardedAdMonitorCallback extends RewardedAdLoadCallback implements AdQualityAdMonitorListener {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            // The monitor may hand back a different ad to show; the freshly loaded one is used
            // only when it returns null.
            var shouldShow = (RewardedAd) adQualityMonitor.getAdToShow();
            ad = shouldShow != null ? shouldShow : rewardedAd;
            logger.logInfo(() -> loadedResponseMessage(rewardedAd));
            AdLogUtils.notifyLoaded(GoogleAdsRewardedAdapter.this, rewardedAd.getResponseInfo(), logger, null);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError ad) {
            logger.logInfo(() -> loadFailedMessage(ad, GoogleAdsRewardedAdapter.this));
            // The SDK error code and message are copied into RequestFailed, and the middle
            // argument is left null.
            AdLogUtils.notifyLoadFailed(GoogleAdsRewardedAdapter.this,
                    new AdapterLoadError.RequestFailed(ad.getCode(), null, ad.getMessage()),
                    logger);
        }

        @Override
        public void onAdBlocked(AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
            logger.logInfo(() -> adBlockedMessage(adInfo, info));
            // A blocked ad is reported as an expiration, so the mediation layer treats it as a
            // loaded ad that can no longer be shown.
            AdapterExpirationInfo expirationInfo = AdapterExpirations.fromBlockedInfo(info);
            AdapterExpirationListener listener = expirationHolder.listener;
            if (listener == null) {
                // Kept until an expiration listener is set
                expirationHolder.pendingExpiration = expirationInfo;
            } else {
                listener.onExpired(expirationInfo);
            }
        }
    }

    /**
     * The static message builders are passed as lambdas or method references to the logger rather
     * than as finished strings.
     */
    public static String readyMessage(boolean ready) {
        return "Adapter isReady() called - Result " + ready;
    }

    public static String loadMessage() {
        return "Adapter load() called";
    }

    public static String showMessage() {
        return "Adapter show() called";
    }

    public static String destroyMessage() {
        return "Adapter destroy() called";
    }

    public static String loadedResponseMessage(RewardedAd interstitialAd) {
        return AdLogUtils.loadedMessage(interstitialAd.getResponseInfo());
    }

    public static String loadFailedMessage(LoadAdError ad, GoogleAdsRewardedAdapter adapter) {
        return AdLogUtils.loadFailureMessage(ad, adapter.config);
    }

    public static String paidEventMessage(AdValue value) {
        return "onPaidEvent: currencyCode=" + value.getCurrencyCode() +
                ", precisionType=" + value.getPrecisionType() +
                ", valueMicros=" + value.getValueMicros();
    }

    public static String userEarnedRewardMessage() {
        return "onUserEarnedReward";
    }

    public static String adBlockedMessage(AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
        return "onAdBlocked: " + adInfo.getMediation() + " : " + adInfo.getAdUnitId() + ". Info: " + info;
    }
}
