package com.ironsource.adqualitysdk.sdk.bridge;

import android.util.Log;

public final class ErrorReporter2 {
    private ErrorReporter2() {
    }

    // Logs a failure of the SDK; a fatal one at error level.
    public static void report(String tag, String message, Throwable error, boolean fatal, boolean send, boolean log) {
        if (!log) {
            return;
        }
        if (fatal) {
            Log.e(tag, message, error);
        } else {
            Log.w(tag, message, error);
        }
    }
}
