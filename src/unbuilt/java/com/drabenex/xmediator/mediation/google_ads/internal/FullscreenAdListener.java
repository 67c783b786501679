/*
 * Receives Google Mobile Ads callbacks for a full-screen GoogleNativeAdapter and relays them
 * through that adapter. Each event is logged via the adapter's adLogger, with the text built
 * lazily by withPrefix inside a lambda. Clicks and impressions go to the adapter's current show
 * listener, or to a missing-listener log entry if it has none. Impressions are not forwarded when
 * adConfig.skipNetworkImpression is set. A load failure is passed to the adapter's onException,
 * and the remaining events are only logged.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class FullscreenAdListener extends AdListener {
    /**
     * adLogger and adConfig are dereferenced without null checks on every callback, so they must
     * be set before events arrive.
     */
    public final GoogleNativeAdapter adapter;

    public FullscreenAdListener(GoogleNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // com.google.android.gms.ads.AdListener, com.google.android.gms.ads.AdLoadCallback
    public final void onAdFailedToLoad(LoadAdError adError) {
        // Load errors go to the adapter's general onException path; nothing is logged here first.
        this.adapter.onException(adError);
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdOpened() {
        GoogleNativeAdapter googleNativeAdapter = this.adapter;
        googleNativeAdapter.adLogger.logDebug(() -> adOpenedMessage(googleNativeAdapter));
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClosed() {
        GoogleNativeAdapter googleNativeAdapter = this.adapter;
        googleNativeAdapter.adLogger.logDebug(() -> adClosedMessage(googleNativeAdapter));
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdClicked() {
        GoogleNativeAdapter googleNativeAdapter = this.adapter;
        googleNativeAdapter.adLogger.logDebug(() -> clickedMessage(googleNativeAdapter));
        AdLogger adLogger = this.adapter.adLogger;
        // Fetched per click; when null, AdLogUtils records that onClicked had no receiver instead
        // of throwing.
        AdapterShowListener showListener = this.adapter.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
        } else {
            AdLogUtils.logMissingListener(adLogger, "onClicked");
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdImpression() {
        GoogleNativeAdapter googleNativeAdapter = this.adapter;
        googleNativeAdapter.adLogger.logInfo(() -> impressionMessage(googleNativeAdapter));
        AdLogger adLogger = this.adapter.adLogger;
        // Checked after logging, so with the flag on, the impression still appears in the log yet
        // onNetworkImpression is never called.
        if (this.adapter.adConfig.skipNetworkImpression) {
            return;
        }
        AdapterShowListener showListener = this.adapter.getShowListener();
        if (showListener != null) {
            showListener.onNetworkImpression();
        } else {
            AdLogUtils.logMissingListener(adLogger, "onNetworkImpression");
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdLoaded() {
        GoogleNativeAdapter googleNativeAdapter = this.adapter;
        googleNativeAdapter.adLogger.logDebug(() -> adLoadedMessage(googleNativeAdapter));
    }

    @Override // com.google.android.gms.ads.AdListener
    public final void onAdSwipeGestureClicked() {
        GoogleNativeAdapter googleNativeAdapter = this.adapter;
        googleNativeAdapter.adLogger.logDebug(() -> swipeGestureClickedMessage(googleNativeAdapter));
    }

    /**
     * These helpers return the adapter's prefixed form of fixed event labels; being static, the
     * lambdas above capture only the adapter reference.
     */
    public static final String adOpenedMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Ad Opened");
    }

    public static final String adClosedMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Ad Closed");
    }

    public static final String clickedMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Clicked");
    }

    public static final String impressionMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Impression");
    }

    public static final String adLoadedMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Ad Loaded");
    }

    public static final String swipeGestureClickedMessage(GoogleNativeAdapter googleNativeAdapter) {
        return googleNativeAdapter.withPrefix("Ad Swipe Gesture Clicked");
    }
}
