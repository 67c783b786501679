// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (not served): called members only; records the privacy settings, shows no ads.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    private static Boolean gdprConsent;
    private static boolean muted;
    public static void setGdprConsent(boolean consent) { gdprConsent = consent; }
    public static void setMuteVideo(boolean mute) { muted = mute; }
    public static void destroy() {}
}
