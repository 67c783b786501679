// Stand-in for the IronSource Ad Quality SDK public API types (config, revenue, segment, enums, listeners; the entry IronSourceAdQuality is built and runs the bundled bridge): called members only.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError { AD_QUALITY_ALREADY_INITIALIZED, EXCEPTION_ON_INIT }
