// Stand-in for the AppLovin SDK and its AdMob mediation adapter (the app starts it only for debug builds; a real SDK would reach the network): called members only.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;
    public static void setHasUserConsent(boolean consent) { hasUserConsent = consent; }
    public static void setHasUserConsent(boolean consent, Context context) { hasUserConsent = consent; }
    public static boolean hasUserConsent(Context context) { return hasUserConsent; }
    public static void setDoNotSell(boolean value) { doNotSell = value; }
    public static void setDoNotSell(boolean value, Context context) { doNotSell = value; }
    public static boolean isDoNotSell(Context context) { return doNotSell; }
}
