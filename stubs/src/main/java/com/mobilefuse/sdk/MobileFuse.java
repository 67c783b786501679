// Stand-in for the MobileFuse SDK (not served): called members only; records the privacy settings, shows no ads.
package com.mobilefuse.sdk;

import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

public final class MobileFuse {
    private static MobileFusePrivacyPreferences privacyPreferences;
    public static void setPrivacyPreferences(MobileFusePrivacyPreferences preferences) { privacyPreferences = preferences; }
}
