// Stand-in for the MobileFuse SDK (not served): called members only; records the privacy settings, shows no ads.
package com.mobilefuse.sdk;

public final class MobileFuseSettings {
    private static boolean testMode;
    public static void setTestMode(boolean enabled) { testMode = enabled; }
    public static boolean isTestMode() { return testMode; }
}
