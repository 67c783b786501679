package com.ironsource.adqualitysdk.sdk.bridge;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String tag, String message, Throwable error, boolean fatal) {
        if (fatal) {
            Log.e(tag, message, error);
        } else {
            Log.w(tag, message, error);
        }
    }
}
