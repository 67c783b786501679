// Stand-in for the IronSource Ad Quality SDK public API (the bundled bridge cannot run: its decoding tables are stripped): called members only; initialises and records nothing.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityMediationNetwork { UNKNOWN, ADMOB, DT_FAIR_BID, HELIUM, LEVEL_PLAY, MAX, UNITY, SELF_MEDIATED, OTHER }
