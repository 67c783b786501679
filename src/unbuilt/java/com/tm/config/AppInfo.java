/*
 * Builds a snapshot of the running app's version name, version code, label and installer-name
 * field, read through the platform package registry for the context's own package. If the lookup
 * throws, the exception is reported, every string field becomes "unknown" and the code becomes 0.
 * Any string still null afterwards is also set to "unknown", so callers never get null strings.
 */
package com.tm.config;

import android.content.Context;

import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;
import com.tm.trace.packages.PackageInfos;

public final class AppInfo {
    public String versionName = "";
    public int versionCode;
    String appLabel = "";
    String installerName = "";
    int flags;

    AppInfo() {

    }

    public static AppInfo load(Context context) {
        AppInfo info = new AppInfo();
        try {
            PackageInfos.PackageEntry packageEntry = PlatformRegistry.packages().getPackageEntry(context.getPackageName(), 0);
            info.versionName = packageEntry.versionName;
            info.versionCode = packageEntry.versionCode;
            PackageInfos.ApplicationEntry entry = PlatformRegistry.packages().getApplicationEntry(context.getPackageName(), 128);

            // With no application entry, the label keeps its initial empty string.
            if (entry != null) {
                info.appLabel = entry.label;
            }

            info.installerName = packageEntry.packageName;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            info.versionName = "unknown";
            info.versionCode = 0;
            info.appLabel = "unknown";
            info.installerName = "unknown";
        }

        if (info.versionName == null) {
            info.versionName = "unknown";
        }

        if (info.appLabel == null) {
            info.appLabel = "unknown";
        }

        if (info.installerName == null) {
            info.installerName = "unknown";
        }

        // Read after the lookup, so it is set whether or not the lookup failed.
        info.flags = AppPrefs.getLastVersionCode();

        return info;
    }
}
