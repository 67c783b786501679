/*
 * Declares callbacks for an interstitial ad: load success or failure with a retry hint, events
 * with request metadata, paid values, clicks, impressions and dismissal.
 */
package com.garlano.coreprovider.ads.interstitials;

import com.garlano.coreprovider.ads.domain.AdEvent2;
import com.garlano.coreprovider.ads.domain.AdFailureReason;
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata;
import com.garlano.coreprovider.ads.domain.AdValue2;

public interface InterstitialListener2 {
    void onAdLoaded();

    void onAdEvent(AdEvent2 event, AdRequestLoadMetadata metadata);

    void onPaidEvent(AdValue2 value);

    void onAdFailedToLoad(AdFailureReason reason, boolean shouldRetryRequest);

    void onAdClicked();

    void onAdImpression();

    void onDismiss();
}
