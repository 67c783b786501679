package com.ironsource.adqualitysdk.sdk;

import android.app.Application;
import android.content.Context;

import com.ironsource.adqualitysdk.sdk.bridge.MediationRevenueReporter;
import com.ironsource.adqualitysdk.sdk.bridge.SdkConfig;
import com.ironsource.adqualitysdk.sdk.bridge.SdkStartTask;

// The SDK's public entry, written from the app's calls and the bridge's: initialize runs the bridge's own start
// task on the caller's thread, so a failure of the start (its string tables are stripped) ends in the caller's try.
public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() { return INSTANCE; }

    // The first commit names no version of the bundled SDK: empty.
    public static String getSDKVersion() { return ""; }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        Application application = (Application) context.getApplicationContext();
        new SdkStartTask(SdkConfig.getInstance(), config, appKey, application, null).run();
    }

    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        MediationRevenueReporter reporter = SdkConfig.getInstance().getRevenueReporter();
        if (reporter != null) {
            reporter.reportRevenue(revenue);
        }
    }
}
