// Stand-in for the IronSource Ad Quality SDK public API (the bundled bridge cannot run: its decoding tables are stripped): called members only; initialises and records nothing.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();
    private volatile boolean initialized;

    public static IronSourceAdQuality getInstance() { return INSTANCE; }
    public void initialize(Context context, String appKey, ISAdQualityConfig config) { initialized = true; }
    public void initialize(Context context, String appKey) { initialized = true; }
    public boolean isInitialized() { return initialized; }
    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {}
}
