// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core, not served by the registry):
// initialisation is remembered; nothing is sent. T and S are the two boolean switches the app sets after
// initialising, under the names its code calls them by (which of the SDK's setters they are is not told).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile boolean t;
    private static volatile boolean s;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static void T(boolean enabled) {
        t = enabled;
    }

    public static void S(boolean enabled) {
        s = enabled;
    }
}
