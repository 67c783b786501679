// Stand-in for the Mintegral SDK (not served): called members only; records the privacy settings, shows no ads.
package com.mbridge.msdk.out;

import android.content.Context;

public final class MBridgeSDKFactory {
    public static final class MBridgeSDK {
        private int consentStatus = -1;
        public void setConsentStatus(Context context, int status) { consentStatus = status; }
        public int getConsentStatus() { return consentStatus; }
    }
    private static final MBridgeSDK SDK = new MBridgeSDK();
    public static MBridgeSDK getMBridgeSDK() { return SDK; }
}
