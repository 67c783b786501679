// Stand-in for the public API of the bundled CloudX ads SDK (its engine does not compile: ~120 internal classes are missing): called members only; initialises and answers every load with no fill.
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
