// Stand-in for the public API of the bundled CloudX ads SDK (its engine does not compile: ~120 internal classes are missing): called members only; initialises and answers every load with no fill.
package io.cloudx.sdk;

import android.app.Activity;
import android.app.Application;

public final class CloudX {
    private static volatile boolean initialized;

    public static void initialize(Application application, CloudXInitializationConfiguration configuration, CloudXInitializationListener listener) {
        initialized = true;
        if (listener != null) listener.onInitialized(new CloudXSdkConfiguration());
    }
    public static boolean isInitialized() { return initialized; }
    public static CloudXAdView createBanner(Activity activity, String adUnitId) { return new CloudXAdView(activity, adUnitId); }
    public static CloudXAdView createMREC(Activity activity, String adUnitId) { return new CloudXAdView(activity, adUnitId); }
    public static CloudXInterstitialAd createInterstitial(Activity activity, String adUnitId) { return new CloudXInterstitialAd(adUnitId); }
}
