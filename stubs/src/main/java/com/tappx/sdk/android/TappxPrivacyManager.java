// Stand-in for the Tappx SDK (not served): called members only; records the privacy settings, shows no ads.
package com.tappx.sdk.android;

public interface TappxPrivacyManager {
    void setAutoPrivacyDisclaimerEnabled(boolean enabled);
    void grantPersonalInfoConsent();
    void denyPersonalInfoConsent();
    void setGDPRConsent(String consent);
}
