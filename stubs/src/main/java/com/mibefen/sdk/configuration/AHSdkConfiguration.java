// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.configuration;

public class AHSdkConfiguration {
    private final String apiKey;
    AHSdkConfiguration(String apiKey) { this.apiKey = apiKey; }
    public String getApiKey() { return apiKey; }

    public static class Builder {
        private final String apiKey;
        public Builder(String apiKey) { this.apiKey = apiKey; }
        public Builder withDebugConfig(AHSdkDebug debug) { return this; }
        public Builder withMuteAd(boolean mute) { return this; }
        public AHSdkConfiguration build() { return new AHSdkConfiguration(apiKey); }
    }
}
