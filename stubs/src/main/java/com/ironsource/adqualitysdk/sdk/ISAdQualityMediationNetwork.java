// Stand-in for the IronSource Ad Quality SDK public API types (config, revenue, segment, enums, listeners; the entry IronSourceAdQuality is built and runs the bundled bridge): called members only.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityMediationNetwork { UNKNOWN, ADMOB, DT_FAIR_BID, HELIUM, LEVEL_PLAY, MAX, UNITY, SELF_MEDIATED, OTHER }
