// Stand-in for the HyBid (Verve) SDK (not served): called members only; records the privacy settings, shows no ads.
package net.pubnative.lite.sdk;

public class UserDataManager {
    private Boolean consent;
    public void grantConsent() { consent = true; }
    public void denyConsent() { consent = false; }
    public void removeIABGDPRConsentString() {}
    private String iabgdprConsentString = "";
    private String iabusPrivacyString = "";
    public String getIabgdprConsentString() { return iabgdprConsentString; }
    public void setIabgdprConsentString(String value) { iabgdprConsentString = value; }
    public String getIabusPrivacyString() { return iabusPrivacyString; }
    public void setIabusPrivacyString(String value) { iabusPrivacyString = value; }
}
