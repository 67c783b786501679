/*
 * Declares an app open ad source: load2 takes an Application and an AppOpenListener, and show
 * takes an Activity and returns a boolean.
 */
package com.garlano.coreprovider.ads.appopen;

import android.app.Activity;
import android.app.Application;

/**
 * Interface for app open ad implementation.
 */
public interface AppOpenAdProvider {

    void load2(Application application,
              Boolean showDebugMode,
              AppOpenListener listener);

    boolean isAdLoaded();

    boolean show(Activity activity);

    void destroy();
}
