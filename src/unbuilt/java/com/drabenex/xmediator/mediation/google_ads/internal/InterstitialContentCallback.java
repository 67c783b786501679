/*
 * Forwards the full-screen events of a shown interstitial to the show listener of the
 * InterstitialAdapterImpl it wraps, and logs each event. Each handler reads the listener at the
 * moment the event fires, and when none is set it logs the missing listener and drops the event.
 * Impressions do not go to the show listener; they go to AdLogUtils.notifyImpression along with
 * the adapter's trackImpressions setting.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialContentCallback extends FullScreenContentCallback {
    public final InterstitialAdapterImpl adapter;

    public InterstitialContentCallback(InterstitialAdapterImpl adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdClicked() {
        adapter.logger.logDebug(InterstitialContentCallback::clickedMessage);
        // The listener is read at the moment of the event, so a listener replaced after show still
        // receives later events.
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onClicked();
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onClicked");
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        adapter.logger.logDebug(InterstitialContentCallback::dismissedMessage);
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onDismissed();
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onDismissed");
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The full AdError is logged at error level, but only its code is carried into ShowFailed
        // and the second argument is null.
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
        adapter.logger.logDebug(InterstitialContentCallback::impressionMessage);
        // Whether the impression is tracked is left to AdLogUtils, which receives
        // config.trackImpressions.
        AdLogUtils.notifyImpression(adapter, adapter.logger, adapter.config.trackImpressions);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        adapter.logger.logDebug(InterstitialContentCallback::showedMessage);
        var listener = adapter.getShowListener();

        if (listener != null) {
            listener.onShowed();
        } else {
            AdLogUtils.logMissingListener(adapter.logger, "onShowed");
        }
    }

    /**
     * These are static no-argument methods so they can be passed as method references to the
     * logger.
     */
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

    public static String failedToShowMessage(AdError adError) {
        return AdLogUtils.showFailureMessage(adError);
    }

}
