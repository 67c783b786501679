package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

// The SDK's names: its storage, the base URL of its reports and its version.
public final class BannerViewFactory {
    // The storage of the SDK's values (shared preferences name).
    public static String getStorageName() {
        return "ironsource_adquality";
    }

    // The report service's base URL is a hidden string of the SDK: none here, so a report is fetched from nowhere.
    public final String getReportName() {
        return "";
    }

    public final String getVersionName() {
        return IronSourceAdQuality.getSDKVersion();
    }
}
