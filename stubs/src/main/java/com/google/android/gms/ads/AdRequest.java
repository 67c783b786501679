// Stand-in for Google Mobile Ads (play-services-ads; its public API artifact play-services-ads-api is not served): called members only; every load answers no fill.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle extras;

    AdRequest(Bundle extras) { this.extras = extras; }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return extras; }

    public static class Builder {
        private final Bundle extras = new Bundle();
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) { extras.putAll(networkExtras); return this; }
        public Builder addKeyword(String keyword) { return this; }
        public Builder addCustomTargeting(String key, String value) { return this; }
        public AdRequest build() { return new AdRequest(extras); }
    }
}
