// Stand-in for the Moloco SDK (not served): called members only; records the privacy settings, shows no ads.
package com.moloco.sdk.publisher.privacy;

public final class MolocoPrivacy {
    public static final class PrivacySettings {
        private final Boolean isUserConsent;
        public PrivacySettings(Boolean isUserConsent) { this.isUserConsent = isUserConsent; }
        public Boolean isUserConsent() { return isUserConsent; }
    }
    private static PrivacySettings privacy;
    public static void setPrivacy(PrivacySettings settings) { privacy = settings; }
}
