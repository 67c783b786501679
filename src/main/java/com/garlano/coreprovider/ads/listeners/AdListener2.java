/*
 * Declares callbacks tagged with the ad type across a request's life: requested, loaded or failed,
 * events with metadata, paid values, impressions and show failures.
 */
package com.garlano.coreprovider.ads.listeners;

import com.garlano.coreprovider.ads.domain.AdEvent2;
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata;
import com.garlano.coreprovider.ads.domain.AdType2;
import com.garlano.coreprovider.ads.domain.AdValue2;

/**
 * Interface for receiving ad request lifecycle callbacks.
 */
public interface AdListener2 {

    void onAdRequested(AdType2 adType);

    void onAdEvent(AdEvent2 adEvent, AdType2 adType, AdRequestLoadMetadata metadata);

    void onAdLoaded(AdType2 adType);

    void onAdFailed(AdType2 adType);

    void onPaidEvent(AdType2 adType, AdValue2 adValue);

    /**
     * Unlike the other callbacks, the click callback carries no AdType2, so a receiver cannot tell
     * from it which ad format was clicked.
     */
    void onAdClicked();

    void onAdImpression(AdType2 adType);

    void onAdFailedToShow(AdType2 adType);
}
