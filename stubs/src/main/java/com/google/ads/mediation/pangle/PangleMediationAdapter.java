// Stand-in for the Pangle AdMob mediation adapter (not served): called members only; records the privacy settings, shows no ads.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    private static int paConsent = -1;
    public static void setPAConsent(int consent) { paConsent = consent; }
    public static int getPAConsent() { return paConsent; }
}
