// Stand-in for the IronSource Ad Quality SDK public API (the bundled bridge cannot run: its decoding tables are stripped): called members only; initialises and records nothing.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityAdType { UNKNOWN, BANNER, INTERSTITIAL, VIDEO, REWARDED, REWARDED_VIDEO, NATIVE_AD, APP_OPEN }
