package com.ironsource.adqualitysdk.sdk.bridge;

import android.util.Log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
