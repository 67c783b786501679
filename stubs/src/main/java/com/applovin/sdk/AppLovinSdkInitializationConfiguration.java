// Stand-in for the AppLovin SDK and its AdMob mediation adapter (the app starts it only for debug builds; a real SDK would reach the network): called members only.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    AppLovinSdkInitializationConfiguration(String sdkKey) { this.sdkKey = sdkKey; }
    public String getSdkKey() { return sdkKey; }
    public static Builder builder(String sdkKey, Context context) { return new Builder(sdkKey); }

    public static class Builder {
        private final String sdkKey;
        Builder(String sdkKey) { this.sdkKey = sdkKey; }
        public Builder setMediationProvider(String provider) { return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(sdkKey); }
    }
}
