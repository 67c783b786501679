// Stand-in for the PubMatic OpenWrap SDK (not served): called members only; records the privacy settings, shows no ads.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public final class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;
    private static Boolean gdprEnabled;
    public static void setApplicationInfo(POBApplicationInfo info) { applicationInfo = info; }
    public static void setGDPREnabled(boolean enabled) { gdprEnabled = enabled; }
}
