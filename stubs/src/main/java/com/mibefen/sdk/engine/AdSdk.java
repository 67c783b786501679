// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.engine;

public enum AdSdk { ADMOB, GAM, APPLOVIN, UNITY, IRONSOURCE }
