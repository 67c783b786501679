/*
 * Declares an interstitial ad source: load3 takes an Activity, a listener and a placement id, show
 * reports success as a boolean, and getMetadata exposes request load metadata.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata;

/**
 * Interface for interstitial ad implementation.
 */
public interface InterstitialAd2 {
    void load3(Activity activity,
              Boolean withCoroutines,
              kotlin.q completion,
              InterstitialListener2 listener,
              String placementId);

    boolean show(Activity activity);

    void destroy();

    AdRequestLoadMetadata getMetadata();
}
