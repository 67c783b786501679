/*
 * Adds two required hooks to the platform activity lifecycle callbacks: one for a resumed activity
 * and one for a paused activity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.app.Application;

public interface LifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    void handleActivityResumed(Activity activity);

    void handleActivityPaused(Activity activity);
}
