// Stand-in for the IronSource Ad Quality SDK public API types (config, revenue, segment, enums, listeners; the entry IronSourceAdQuality is built and runs the bundled bridge): called members only.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    private final boolean testMode;
    private final ISAdQualityLogLevel logLevel;

    ISAdQualityConfig(boolean testMode, ISAdQualityLogLevel logLevel) { this.testMode = testMode; this.logLevel = logLevel; }
    public boolean isTestMode() { return testMode; }
    public ISAdQualityLogLevel getLogLevel() { return logLevel; }
    public String getUserId() { return null; }
    public boolean isUserIdSet() { return false; }
    public String getInitializationSource() { return null; }
    public boolean getCoppa() { return false; }
    public ISAdQualityDeviceIdType getDeviceIdType() { return ISAdQualityDeviceIdType.NONE; }
    public java.util.Map<String, String> getMetaData() { return new java.util.HashMap<>(); }

    public static class Builder {
        private boolean testMode;
        private ISAdQualityLogLevel logLevel = ISAdQualityLogLevel.INFO;
        public Builder setTestMode(boolean testMode) { this.testMode = testMode; return this; }
        public Builder setLogLevel(ISAdQualityLogLevel level) { this.logLevel = level; return this; }
        public ISAdQualityConfig build() { return new ISAdQualityConfig(testMode, logLevel); }
    }
}
