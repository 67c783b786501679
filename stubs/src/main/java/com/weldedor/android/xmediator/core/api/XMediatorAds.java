// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.weldedor.android.xmediator.core.api;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;

public final class XMediatorAds {
    public static final InterstitialAds Interstitial = new InterstitialAds();
    private static final BannerAds BANNER = new BannerAds();
    private static final AppOpenAds APP_OPEN = new AppOpenAds();
    private static boolean initialized;

    private XMediatorAds() {}

    public interface InitCallback {
        void onInitResult(InitResult initResult);
    }

    /** Initialises at once; the callback gets a successful result. */
    public static void startWith(Activity activity, String appKey, InitSettings initSettings, InitCallback callback) {
        initialized = true;
        callback.onInitResult(new InitResult(true));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static BannerAds getBanner() {
        return BANNER;
    }

    public static AppOpenAds getAppOpen() {
        return APP_OPEN;
    }
}
