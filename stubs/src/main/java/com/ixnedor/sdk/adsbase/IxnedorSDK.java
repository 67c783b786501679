// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.adsbase;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's start, consent and extras: stored in the app's preferences. */
public final class IxnedorSDK {
    private static final String PREFS = "ixnedor_sdk";

    private IxnedorSDK() {}

    public static void initialize(Context context, String appId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("appId", appId).apply();
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean granted) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("consent_" + type, granted).putLong("consent_" + type + "_ts", timestamp).apply();
    }

    public static SharedPreferences getExtras(Context context) {
        return context.getSharedPreferences(PREFS + "_extras", Context.MODE_PRIVATE);
    }
}
