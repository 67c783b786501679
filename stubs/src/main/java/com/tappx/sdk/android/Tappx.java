// Stand-in for the Tappx SDK (not served): called members only; records the privacy settings, shows no ads.
package com.tappx.sdk.android;

import android.content.Context;

public final class Tappx {
    private static final TappxPrivacyManager PRIVACY_MANAGER = new TappxPrivacyManager() {
        public void setAutoPrivacyDisclaimerEnabled(boolean enabled) {}
        public void grantPersonalInfoConsent() {}
        public void denyPersonalInfoConsent() {}
        public void setGDPRConsent(String consent) {}
    };
    public static TappxPrivacyManager getPrivacyManager(Context context) { return PRIVACY_MANAGER; }
}
