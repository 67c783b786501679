package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Application;
import android.content.Context;

// Registers the SDK's activity watchers with the application the SDK was started in.
public final class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public final void register(Application.ActivityLifecycleCallbacks callbacks) {
        Context context = SdkConfig.getInstance().getApplicationContext();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
