// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public class CloudXInitializationConfiguration {
    private final String appKey;
    CloudXInitializationConfiguration(String appKey) { this.appKey = appKey; }
    public String getAppKey() { return appKey; }
    /** The version of a wrapping plugin (Unity, Flutter...); none here. */
    public String getPluginVersion() { return null; }
    public static Builder builder(String appKey) { return new Builder(appKey); }

    public static class Builder {
        private final String appKey;
        Builder(String appKey) { this.appKey = appKey; }
        public CloudXInitializationConfiguration build() { return new CloudXInitializationConfiguration(appKey); }
    }
}
