// Stand-in for the signal SDK's entry point (com.cyleren.sdk.api, not served by the registry), under the names the
// app's code calls it by: b sets it up (with or without a key), c tells whether it is enabled, e enables it, f
// disables it. Nothing is collected or sent.
package com.cyleren.sdk.api;

import android.content.Context;

public final class a {
    private static volatile boolean enabled;

    private a() {
    }

    public static void b(Context context, String key) {
    }

    public static void b(Context context) {
    }

    public static boolean c(Context context) {
        return enabled;
    }

    public static void e(Context context) {
        enabled = true;
    }

    public static void f(Context context) {
        enabled = false;
    }
}
