/*
 * Declares callbacks for a banner ad: load success or failure with a retry hint, events with
 * request metadata, paid values, clicks and impressions.
 */
package com.garlano.coreprovider.ads.banners;

import com.garlano.coreprovider.ads.domain.AdEvent2;
import com.garlano.coreprovider.ads.domain.AdFailureReason;
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata;
import com.garlano.coreprovider.ads.domain.AdValue2;

public interface BannerListener2 {
    void onAdLoaded();

    void onAdEvent(AdEvent2 event, AdRequestLoadMetadata metadata);

    void onPaidEvent(AdValue2 value);

    void onAdFailedToLoad(AdFailureReason reason, boolean shouldRetryRequest);

    void onAdClicked();

    void onAdImpression();
}
