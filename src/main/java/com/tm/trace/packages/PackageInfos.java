package com.tm.trace.packages;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.tm.config.CoreMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages as the SDK sees them (hub field {@code signalCollector}), and the plain records it keeps of
 * a package, an application and a service. Written from its callers.
 */
public final class PackageInfos {

    private final Object lock = new Object();
    private List<PackageEntry> packages = new ArrayList<>();

    /** Loads the package list in the background. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readMetadata();
            }
        }, "PackageInfos").start();
    }

    /** Reads the installed packages with their uid and requested permissions, and keeps them. */
    public List<PackageEntry> readMetadata() {
        final List<PackageEntry> entries = new ArrayList<>();
        try {
            for (PackageInfo info : CoreMediator.instance.appContext.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                entries.add(PackageEntry.fromPackageInfo(info));
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        synchronized (lock) {
            packages = entries;
        }
        return entries;
    }

    /** The packages last read. */
    public List<PackageEntry> getPackages() {
        synchronized (lock) {
            return new ArrayList<>(packages);
        }
    }

    /** The packages last read that may use the network (they request INTERNET). */
    public List<PackageEntry> getTrafficByUid() {
        final List<PackageEntry> result = new ArrayList<>();
        for (PackageEntry entry : getPackages()) {
            if (entry.permissions != null) {
                for (String permission : entry.permissions) {
                    if (android.Manifest.permission.INTERNET.equals(permission)) {
                        result.add(entry);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static final class PackageEntry {
        public String packageName = "";
        public String versionName = "";
        public int versionCode;
        public int uid = -1;
        public String[] permissions;
        public ServiceEntry[] services = new ServiceEntry[0];

        public static PackageEntry fromPackageInfo(PackageInfo info) {
            final PackageEntry entry = new PackageEntry();
            entry.packageName = info.packageName;
            entry.versionName = info.versionName;
            entry.versionCode = info.versionCode;
            entry.uid = info.applicationInfo != null ? info.applicationInfo.uid : -1;
            entry.permissions = info.requestedPermissions;
            if (info.services != null) {
                entry.services = new ServiceEntry[info.services.length];
                for (int i = 0; i < info.services.length; i++) {
                    entry.services[i] = new ServiceEntry(info.services[i]);
                }
            }
            return entry;
        }
    }

    public static final class ApplicationEntry {
        public String label = "";
        public int uid = -1;
        public int flags;
        public int category;
        public String installer = "";

        public static String getLabel(ApplicationInfo info) {
            final CharSequence label = info.nonLocalizedLabel;
            return label != null ? label.toString() : info.packageName;
        }
    }

    public static final class ServiceEntry {
        public final String serviceName;

        ServiceEntry(ServiceInfo info) {
            serviceName = info.name;
        }
    }
}
