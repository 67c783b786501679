/*
 * Declares load, show, showing-state and teardown operations for controlling app open ads.
 */
package com.garlano.coreprovider.ads.appopen;

import android.app.Activity;

public interface AppOpenAdController {
    void loadAd();

    boolean showAd(Activity activity, boolean retry);

    boolean isShowing();

    void onDestroy();
}
