// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.engine;

import android.app.Application;
import android.view.View;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

public final class MibeFen {
    private static volatile boolean initialized;

    public static void initialize(Application application, AHSdkConfiguration configuration, OnMibeFenInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) listener.onSuccess();
    }
    public static boolean isInitialized() { return initialized; }
    public static <T> T addInterstitial(AdSdk adSdk, Object ad, T loadCallback, AHListener listener) { return loadCallback; }
    public static AdResult getInterstitialResult(Object ad) { return AdResult.verified(); }
    public static void removeInterstitial(Object ad) {}
    public static void addBannerView(AdSdk adSdk, View view, AHListener listener) {}
    public static void removeBannerView(View view) {}
    public static AdResult shouldBlockNativeAd(AdSdk adSdk, Object nativeAd, String adUnitId) { return AdResult.verified(); }
}
