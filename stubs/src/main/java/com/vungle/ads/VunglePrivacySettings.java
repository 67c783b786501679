// Stand-in for the Vungle (Liftoff) SDK (not served): called members only; records the privacy settings, shows no ads.
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static Boolean gdprStatus;
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) { gdprStatus = optIn; }
    public static void setCCPAStatus(boolean optIn) {}
}
