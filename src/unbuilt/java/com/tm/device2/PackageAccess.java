/*
 * Wraps the Android PackageManager behind the PackageProxy interface, turning package and
 * application lookups into plain results and PackageInfos entries. The manager is fetched from the
 * Context on first use and cached. Every public method checks it first. When it is missing, or a
 * name lookup fails with NameNotFoundException, the method returns an empty value instead of
 * throwing: an empty list, an empty array, an empty string or a default-constructed entry.
 */
package com.tm.device2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tm.platform.services.PackageProxy;
import com.tm.trace.packages.PackageInfos;

import java.util.ArrayList;
import java.util.List;

public final class PackageAccess implements PackageProxy
{

    /**
     * Set once by the constructor; getPackageManager dereferences it, so it must not be null when
     * the first lookup runs.
     */
    private Context context = null;
    /**
     * Filled by getPackageManager on first use; if the context yields no manager it stays null and
     * later calls ask again.
     */
    private PackageManager packageManager = null;

    PackageAccess(Context context)
    {
        this.context = context;
    }

    private PackageManager getPackageManager()
    {
        if (packageManager == null)
        {
            packageManager = context.getPackageManager();
        }
        return packageManager;
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags)
    {
        if (getPackageManager() != null)
        {
            return getPackageManager().getInstalledPackages(flags);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    @Override
    public PackageInfos.PackageEntry getPackageEntry(String packageName)
    {
        // Defaults the flags to GET_META_DATA so the package's meta-data is requested.
        return getPackageEntry(packageName, PackageManager.GET_META_DATA);
    }

    @Override
    public PackageInfos.PackageEntry getPackageEntry(String packageName, int flags)
    {
        if (getPackageManager() != null)
        {
            try
            {
                // Reads the field directly; the getPackageManager check just above has already
                // filled it.
                return PackageInfos.PackageEntry.fromPackageInfo(packageManager.getPackageInfo(packageName, flags));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                //not found
            }
        }
        // Reached both when there is no manager and when the name is unknown, so a caller cannot
        // tell the two apart from the result.
        return new PackageInfos.PackageEntry();
    }

    @Override
    public String[] getPackagesForUid(int uid)
    {
        if (getPackageManager() != null)
        {
            return getPackageManager().getPackagesForUid(uid);
        }
        else
        {
            return new String[0];
        }
    }

    @Override
    public String getNameForUid(int uid)
    {
        if (getPackageManager() != null)
        {
            return getPackageManager().getNameForUid(uid);
        }
        else
        {
            return "";
        }
    }

    @Override
    public PackageInfos.ApplicationEntry getApplicationEntry(String name, int flags)
    {
        if (getPackageManager() != null)
        {
            try
            {
                final ApplicationInfo info = packageManager.getApplicationInfo(name, flags);
                final PackageInfos.ApplicationEntry result = new PackageInfos.ApplicationEntry();
                if (info != null)
                {
                    result.label = PackageInfos.ApplicationEntry.getLabel(info);
                    // ApplicationInfo.minSdkVersion only exists from API 24 on, hence the version
                    // check; older devices store -1.
                    result.uid = (Build.VERSION.SDK_INT > 23) ? info.minSdkVersion : -1;
                    result.flags = info.targetSdkVersion;
                    result.category = info.uid;
                    result.installer = info.packageName;
                }
                return result;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                //not found
            }
        }
        return new PackageInfos.ApplicationEntry();
    }

}
