package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

// The app the SDK runs in: its package and version.
public final class AppContextInfo {
    public final String packageName;
    public final String versionName;

    public AppContextInfo(Context context) {
        this.packageName = context.getPackageName();
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        this.versionName = version;
    }
}
