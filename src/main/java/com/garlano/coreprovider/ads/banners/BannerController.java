/*
 * Declares a banner controller attached to an Activity and root ViewGroup, with lifecycle hooks.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.view.ViewGroup;

public interface BannerController {
    void attach(Activity activity, ViewGroup rootView);
    void onCreate();
    void onDestroy();
    void onStop();
}
