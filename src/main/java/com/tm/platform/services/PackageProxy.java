/*
 * Declares package lookups: application and package entries, installed packages for a state value,
 * and the package names or single name bound to a uid.
 */
package com.tm.platform.services;

import android.content.pm.PackageInfo;

import com.tm.trace.packages.PackageInfos;

import java.util.List;

public interface PackageProxy {

    PackageInfos.ApplicationEntry getApplicationEntry(String packageName, int uid);
    PackageInfos.PackageEntry getPackageEntry(String name, int installer);
    List<PackageInfo> getInstalledPackages(int state);
    String[] getPackagesForUid(int uid);
    String getNameForUid(int uid);

    PackageInfos.PackageEntry getPackageEntry(String packageName);
}
