/*
 * Sends the full-screen events of a shown rewarded ad to the GoogleAdsRewardedAdapter that created
 * it. GoogleAdsRewardedAdapter.onShowed attaches a new instance just before each show. Click,
 * dismiss, show and show-failure events go to the adapter's show listener, which is read at the
 * moment of the event. When that listener is null the event is only logged. Impressions are passed
 * to AdLogUtils with the adapter's trackImpressions setting, and rewards are not handled here at
 * all.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardedContentCallback extends FullScreenContentCallback {
    /**
     * The adapter supplies the logger, the show listener and the config for every callback.
     */
    public final GoogleAdsRewardedAdapter adapter;

    public RewardedContentCallback(GoogleAdsRewardedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdClicked() {
        adapter.logger.logDebug(RewardedContentCallback::clickedMessage);
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onClicked();
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onClicked");
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        adapter.logger.logDebug(RewardedContentCallback::dismissedMessage);
        // A dismissal is forwarded even when no reward was earned, because rewards travel
        // separately through the adapter's OnUserEarnedRewardListener.
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onDismissed();
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onDismissed");
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The error is logged with the message built by AdLogUtils, but the listener receives only
        // the SDK error code.
        adapter.logger.logError(() -> failedToShowMessage(adError));
        var error = new AdapterShowError.ShowFailed(adError.getCode(), null);
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onFailedToShow(error);
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onFailedToShow");
        }
    }

    @Override
    public void onAdImpression() {
        adapter.logger.logDebug(RewardedContentCallback::impressionMessage);
        // Impressions are not forwarded to the show listener. AdLogUtils decides what to record
        // using config.trackImpressions.
        AdLogUtils.notifyImpression(adapter, adapter.logger, adapter.config.trackImpressions);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        adapter.logger.logDebug(RewardedContentCallback::showedMessage);
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onShowed();
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onShowed");
        }
    }

    public static String clickedMessage() {
        return "onAdClicked";
    }

    public static String dismissedMessage() {
        return "onAdDismissedFullScreenContent";
    }

    public static String impressionMessage() {
        return "onAdImpression";
    }

    public static String showedMessage() {
        return "onAdShowedFullScreenContent";
    }

    /**
     * The wording of failure messages is delegated to AdLogUtils.showFailureMessage, so rewarded
     * and interstitial failures are logged the same way.
     */
    public static String failedToShowMessage(AdError adError) {
        return AdLogUtils.showFailureMessage(adError);
    }
}
