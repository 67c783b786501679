package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

/**
 * Callback contract told about an Activity when it is created and when it is destroyed.
 */
public interface ActivityCallbacks2
{
    void onActivityCreated(final Activity p0);

    void onActivityDestroyed(final Activity p0);
}
