// Stand-in for the Speedchecker SDK's entry point (com.speedchecker.android.sdk, not served by the registry): init
// is accepted and remembered; no measurement is made or sent.
package com.speedchecker.android.sdk;

import android.content.Context;

public final class SpeedcheckerSDK {
    private static volatile boolean initialized;

    private SpeedcheckerSDK() {
    }

    public static void init(Context context) {
        initialized = true;
    }
}
