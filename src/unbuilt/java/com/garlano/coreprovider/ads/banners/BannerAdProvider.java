/*
 * Declares a banner ad source that loads for an Activity with a listener, exposes its placement id
 * and banner View, and is released with destroy.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.view.View;

import kotlin.q;

/**
 * Interface for banner ad implementation.
 */
public interface BannerAdProvider {
    void load(Activity activity,
              Boolean withCoroutines,
              q bannerSize,
              BannerListener2 listener);

    String getPlacementId();
    View getBanner();
    void destroy();
}
