/*
 * Receives Google Mobile Ads banner callbacks for one GoogleAdsNativeAdapter and reports them
 * through that adapter's state. Every callback first logs a message built by the adapter's
 * decorateLog, wrapped in a lambda so the text is produced only if the logger invokes it. Clicks
 * and impressions go to whatever show listener the adapter holds at that moment; if there is none,
 * AdLogUtils logs the missing listener instead of raising an error. Load failures are handed
 * straight to the adapter, while open, close, load and swipe events are only logged.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener2 extends AdListener {
    /**
     * The callbacks read its logger, config and show listener on every event instead of caching
     * them here.
     */
    public final GoogleAdsNativeAdapter adapter;

    public BannerAdListener2(GoogleAdsNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClicked() {
        GoogleAdsNativeAdapter googleAdsNativeAdapter = this.adapter;
        googleAdsNativeAdapter.logger.logDebug(() -> clickedMessage(googleAdsNativeAdapter));
        AdLogger adLogger = this.adapter.logger;
        // Looked up per event rather than stored, so a listener set after construction is still
        // used; a null result only produces a log line.
        AdapterShowListener showListener = this.adapter.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
        } else {
            AdLogUtils.logMissingListener(adLogger, "onClicked");
        }
    }

    public static final String clickedMessage(GoogleAdsNativeAdapter googleAdsNativeAdapter) {
        return googleAdsNativeAdapter.decorateLog("Clicked");
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClosed() {
        GoogleAdsNativeAdapter googleAdsNativeAdapter = this.adapter;
        googleAdsNativeAdapter.logger.logDebug(() -> adClosedMessage(googleAdsNativeAdapter));
    }

    public static final String adClosedMessage(GoogleAdsNativeAdapter googleAdsNativeAdapter) {
        return googleAdsNativeAdapter.decorateLog("Ad Closed");
    }

    @Override // com.google.android.gms.ads.AdListener, com.google.android.gms.ads.AdLoadCallback
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // The adapter's onAdFailedToLoad alone handles the error; this listener logs nothing for
        // it.
        this.adapter.onAdFailedToLoad(loadAdError);
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdImpression() {
        GoogleAdsNativeAdapter googleAdsNativeAdapter = this.adapter;
        googleAdsNativeAdapter.logger.logInfo(() -> impressionMessage(googleAdsNativeAdapter));
        AdLogger adLogger = this.adapter.logger;
        // When the config asks to skip network impressions, the impression is still logged above
        // but the show listener is never told.
        if (this.adapter.config.skipNetworkImpression) {
            return;
        }
        AdapterShowListener showListener = this.adapter.getShowListener();
        if (showListener != null) {
            showListener.onNetworkImpression();
        } else {
            AdLogUtils.logMissingListener(adLogger, "onNetworkImpression");
        }
    }

    public static final String impressionMessage(GoogleAdsNativeAdapter googleAdsNativeAdapter) {
        return googleAdsNativeAdapter.decorateLog("Impression");
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdLoaded() {
        GoogleAdsNativeAdapter googleAdsNativeAdapter = this.adapter;
        googleAdsNativeAdapter.logger.logDebug(() -> adLoadedMessage(googleAdsNativeAdapter));
    }

    /**
     * Static helper so the logging lambda captures only the adapter; it returns the adapter's
     * decorated form of a fixed event label.
     */
    public static final String adLoadedMessage(GoogleAdsNativeAdapter googleAdsNativeAdapter) {
        return googleAdsNativeAdapter.decorateLog("Ad Loaded");
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdOpened() {
        GoogleAdsNativeAdapter googleAdsNativeAdapter = this.adapter;
        googleAdsNativeAdapter.logger.logDebug(() -> adOpenedMessage(googleAdsNativeAdapter));
    }

    public static final String adOpenedMessage(GoogleAdsNativeAdapter googleAdsNativeAdapter) {
        return googleAdsNativeAdapter.decorateLog("Ad Opened");
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdSwipeGestureClicked() {
        GoogleAdsNativeAdapter googleAdsNativeAdapter = this.adapter;
        googleAdsNativeAdapter.logger.logDebug(() -> swipeGestureClickedMessage(googleAdsNativeAdapter));
    }

    public static final String swipeGestureClickedMessage(GoogleAdsNativeAdapter googleAdsNativeAdapter) {
        return googleAdsNativeAdapter.decorateLog("Ad Swipe Gesture Clicked");
    }
}
