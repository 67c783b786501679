/*
 * Declares interstitial load and show operations, showing state, reset, and Activity lifecycle
 * hooks for create, stop and destroy.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

public interface InterstitialController {
    void loadAd();

    void showInterstitial();

    void showAd(Activity activity);

    boolean isShowing();

    void reset();

    void onDestroy();

    void onStop();

    void onCreate();
}
