/*
 * Turns ad events for one banner request into callback results and tracking calls. When the ad
 * loads, the request's callback gets a wrapper holding this handler and the view. When it fails,
 * the callback gets an error message instead. Clicks and impressions first notify an optional
 * listener, then send tracking URLs from the metadata. Each handler gets a random request id and
 * session id when it is built, and sends both with every tracking event. The public adView and
 * listener fields are set from outside.
 */
package com.ixnedor.sdk.ads.banner;

import android.graphics.Point;
import android.view.View;

import com.ixnedor.sdk.ads.external.ExternalAdTracking;
import com.ixnedor.sdk.ads.external.config.AdUnitConfig;
import com.ixnedor.sdk.adsbase.model.AdPreferences;
import com.ixnedor.sdk.adsbase.remoteconfig.MetaData;
import com.ixnedor.sdk.internal.AdEventListener2;
import com.ixnedor.sdk.internal.ImpressionTracker;
import com.ixnedor.sdk.internal.IdGenerator;
import com.ixnedor.sdk.internal.ClickTracker;
import com.ixnedor.sdk.internal.BannerViewWrapper;

import java.util.Collections;
import java.util.UUID;

/**
 * Banner ad listener
 */
public final class BannerEventHandler implements AdEventListener2 {
    public final String requestId;
    public final String sessionId;

    public final BannerRequest request;
    public final BannerRequest.Callback callback;
    public final MetaData metaData;
    public final AdUnitConfig adUnitConfig;
    public final Point position;

    public View adView;
    public BannerListener listener;

    public BannerEventHandler(BannerRequest request,
                              BannerRequest.Callback callback,
                              MetaData metaData,
                              AdUnitConfig adUnitConfig,
                              Point position) {
        this.request = request;
        this.callback = callback;
        this.metaData = metaData;
        this.adUnitConfig = adUnitConfig;

        this.position = position;
        // Both ids are fixed for the life of the handler, so click and impression reports from
        // this banner carry the same pair.
        this.requestId = UUID.randomUUID().toString();
        this.sessionId = IdGenerator.newId();
    }

    @Override
    public final void onAdOpened() { }

    @Override
    public final void onAdClosed() { }

    @Override
    public final void onAdClicked() {
        // Copying the field into a local means the null check and the call use the same listener,
        // even if the field is reassigned in between.
        final BannerListener l = this.listener;
        if (l != null) {
            l.onClick(this.adView);
        }

        // Tracking runs whether or not a listener is set. The tracking payload is built the same
        // way as for impressions.
        ClickTracker.trackClick(request.context, metaData.getClickTrackingUrls(),
                new ExternalAdTracking(this.requestId,
                        request.adPreferences.getAdTag(),
                        this.adUnitConfig.getSioPrice(),
                        this.adUnitConfig.getBp(),
                        AdPreferences.Placement.INAPP_BANNER, this.sessionId,
                        null, "DISABLED", this.position,
                        "BANNER"));
    }

    @Override
    public final void onAdImpression() {
        final BannerListener l = this.listener;
        if (l != null) {
            l.onImpression(this.adView);
        }

        // Only one impression URL is used, so it is wrapped in a one-element list. The click path
        // passes getClickTrackingUrls directly.
        ImpressionTracker.trackImpressions(request.context, Collections.singletonList(metaData.getImpressionTrackingUrl()),
                new ExternalAdTracking(this.requestId,
                        request.adPreferences.getAdTag(),
                        this.adUnitConfig.getSioPrice(),
                        this.adUnitConfig.getBp(),
                        AdPreferences.Placement.INAPP_BANNER, this.sessionId,
                        null, "DISABLED", this.position,
                        "BANNER"));
    }

    @Override
    public final void onAdLoaded(View adView) {
        // A load that returns no view is reported as a failure with a fixed message. Each branch
        // passes the callback either a wrapper or an error, never both.
        if (adView == null) {
            this.callback.onFinished(null, "No view returned");
        } else {
            this.callback.onFinished(new BannerViewWrapper(this, adView), null);
        }
    }

    @Override
    public final void onAdFailed(String errorMessage) {
        this.callback.onFinished(null, errorMessage);
    }
}
