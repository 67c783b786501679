/*
 * Checks which Android permissions the app holds at runtime and which it declares in its manifest,
 * and reports the result as flags, a list of missing permissions and a braced text summary.
 * hasRequiredPermissions is the refresh step: it re-reads the grants into the boolean fields that
 * the simple getters and appendDetails read, so those getters return default false values until it
 * has run. The required list is built once and cached, while manifest declarations are read
 * through the package registry on each call. On API 23 a stored preference records whether traffic
 * of other apps was seen, and checking it may write that preference.
 */
package com.tm.flags;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tm.config.CoreMediator;
import com.tm.config.TrafficStatsReader;
import com.tm.db.SdkLog.DebugLog;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;
import com.tm.trace.packages.PackageInfos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PermissionChecker implements LocationHelper {

	protected final String tag = "NetPerform";

	private final Context context;
	private boolean hasCallLogPermission              = false;
	private boolean hasPhoneStatePermission           = false;
	private boolean hasWakeLockPermission             = false;
	private boolean hasLogsPermission                 = false;
	private boolean hasUsageStatsPermission           = false;
	private boolean hasNetworkUsagePermission         = false;
	/**
	 * Set by refreshUsageStatsAccess from the app-ops check, and combined with the manifest flags,
	 * so full usage stats or network usage access needs both the declaration and the granted op.
	 */
	private boolean usageStatsAccessGranted =         false;
	private boolean hasSmsPermission                  = false;
	/**
	 * Filled on the first call of getRequiredPermissions and reused afterwards, so it keeps the
	 * READ_PHONE_STATE choice the feature flag had at that moment.
	 */
	private List<String> requiredPermissionsCache = null;
	/**
	 * Null until hasRequiredPermissions first completes.
	 */
	private Boolean allRequiredGranted = null;

	public PermissionChecker(Context context) {
		this.context = context;
	}

	/**
	 * Looks for an exact match among the permissions the app's package declares; any failure while
	 * reading the package entry is reported and yields false.
	 */
	private boolean hasManifestPermission(String permission) {
		boolean found = false;

		try {
			PackageInfos.PackageEntry packageEntry = PlatformRegistry.packages().getPackageEntry(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageEntry.permissions != null) {
				for (String nextPermission : packageEntry.permissions) {
					if (nextPermission.equals(permission)) {
						found = true;
						break;
					}
				}
			}
		} catch (Exception e) {

			CoreMediator.reportException(e);

		}
		return found;
	}

	/**
	 * Returns the cached list when present, so later changes to the feature flag do not alter it;
	 * the list holds both location permissions, INTERNET, network state, Wi-Fi state and boot
	 * completion, plus READ_PHONE_STATE when the flag is set.
	 */
	private List<String> getRequiredPermissions() {
		List<String> requiredPermissions;
		if (requiredPermissionsCache != null) {
			requiredPermissions = requiredPermissionsCache;
		}
		else {
			requiredPermissions = new ArrayList<String>();

			requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

			if (FeatureFlags.isReadPhoneStatePermission())
				requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);

			requiredPermissions.add(Manifest.permission.INTERNET);
			requiredPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
			requiredPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
			requiredPermissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);

			requiredPermissionsCache = requiredPermissions;
		}
		return requiredPermissions;
	}

	/**
	 * Unlike hasManifestPermission, this lets lookup failures propagate to the caller; a null
	 * permission array gives an empty list.
	 */
	private List<String> getManifestPermissions() throws PackageManager.NameNotFoundException {
		String packageName = context.getPackageName();

		String[] requestedPermissions = PlatformRegistry.packages().getPackageEntry(packageName, PackageManager.GET_PERMISSIONS).permissions;

		List<String> manifestPermissions = new ArrayList<String>();

		if (requestedPermissions != null) {
			Collections.addAll(manifestPermissions, requestedPermissions);
		}

		return manifestPermissions;
	}

	@Override
	public void appendDetails(StringBuilder stringBuilder) {
		// Calls hasRequiredPermissions first so every flag written below is fresh, then writes
		// each as 1 or 0 in named braces, followed by the manifest permission count and each
		// android.permission entry with its prefix and braces stripped. Entries keep their index
		// in the full manifest list: for a custom permission followed by
		// android.permission.INTERNET the output has mfL{2} and mf1{INTERNET} but no mf0.
		if (stringBuilder == null) {
			return;
		}
		try {

			boolean hasPermissions = hasRequiredPermissions();

			// Built in a separate builder and appended only at the end, so an exception midway
			// leaves the caller's builder untouched.
			StringBuilder mDgb = new StringBuilder();
			mDgb.append("permissions{");
			mDgb.append("v{");
			mDgb.append(2);
			mDgb.append("}");
			mDgb.append("hasRequiredPermissions{");
			mDgb.append(hasPermissions ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scPhoneState{");
			mDgb.append(hasPhoneStatePermission ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scCallLog{");
			mDgb.append(hasCallLogPermission ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scLogs{");
			mDgb.append(hasLogsPermission ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scWakeLock{");
			mDgb.append(hasWakeLockPermission ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scUsageStats{");
			mDgb.append(hasFullUsageStatsAccess() ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scReadNwUsage{");
			mDgb.append(hasNetworkUsageAccess() ? 1 : 0);
			mDgb.append("}");

			mDgb.append("scReadSMSLog{");
			mDgb.append(hasSmsPermission ? 1 : 0);
			mDgb.append("}");

			List<String> manifestPermissions = getManifestPermissions();

			mDgb.append("mfL{");
			mDgb.append(manifestPermissions.size());
			mDgb.append("}");

			for (int i = 0; i < manifestPermissions.size(); i++) {
				final String permissionstr = manifestPermissions.get(i);
				if (permissionstr.startsWith("android.permission.")) {
					String permissionStripped = permissionstr.replace("android.permission.", "");

					mDgb.append("mf");
					mDgb.append(i);
					mDgb.append("{");
					mDgb.append(permissionStripped.replace("{", "").replace("}", ""));
					mDgb.append("}");
				}
			}

			mDgb.append("}");
			stringBuilder.append(mDgb);
		} catch (Exception e) {

			CoreMediator.reportException(e);

		}
	}

	@Override
	public boolean hasCallLogAccess() {
		return hasCallLogPermission;
	}

	// Only evaluated on API 23; the result is cached in the preferences.
	@Override
	public boolean hasNoForeignTraffic(boolean ownAppCheck) {
		// On any API other than 23 the result is false. On 23 a stored preference decides it; with
		// no stored value and ownAppCheck false the result is also false.
		boolean ret = false;
		if (PlatformRegistry.getSdkVersion() == 23) {
			Boolean value = AppPrefs.getUsageAccessRequired();
			
			if (value != null) {
				ret = value;
			}
			
			else if (ownAppCheck) {
				// Assumes no foreign traffic until a package with a different uid shows received
				// plus sent bytes above zero, which stores false and stops the scan.
				ret = true;
				
				try {
					List<PackageInfos.PackageEntry> packageEntries = CoreMediator.instance.signalCollector.readMetadata();
					int appUid = SystemInfo.getAppUid();
					// An unknown app uid gives false and stores nothing.
					if (appUid == -1) {
						ret = false;
					}
					else if (!packageEntries.isEmpty()) {
						long time = SystemInfo.getPrimaryCounter();
						for (PackageInfos.PackageEntry aPackageInfo: packageEntries) {
							if (aPackageInfo.uid != appUid) {
								if (TrafficStatsReader.getRxBytes(aPackageInfo.uid, time) + TrafficStatsReader.getTxBytes(aPackageInfo.uid, time) > 0) {
									AppPrefs.setUsageAccessRequired(false);
									value = false;
									ret = value;
									break;
								}
							}
						}
						
						// value is still null only when no other package had traffic, so true is
						// stored and later calls read it from the preference. An empty metadata
						// list stores nothing and returns true.
						if (value == null) {
							AppPrefs.setUsageAccessRequired(true);
						}
					}
				} catch (Exception e) {
					// On an exception the result keeps whatever value it had reached before the
					// failure.
					CoreMediator.reportException(e);
					
				}
			}
		}
		
		return ret;
	}

	@Override
	public boolean hasPhoneStateAccess() {
		return hasPhoneStatePermission;
	}

	@Override
	public boolean hasLogsAccess() {
		return hasLogsPermission;
	}

	@Override
	public boolean hasSmsAccess() {
		return hasSmsPermission;
	}

	@Override
	public boolean hasFullUsageStatsAccess() {
		// Needs both the manifest declaration and the granted op. For example, a declared but not
		// granted usage stats permission gives false here and true from hasUsageStatsPermission.
		return hasUsageStatsPermission && usageStatsAccessGranted;
	}

	@Override
	public boolean hasUsageStatsPermission() {
		return hasUsageStatsPermission;
	}

	@Override
	public boolean hasNetworkUsageAccess() {
		return hasNetworkUsagePermission && usageStatsAccessGranted;
	}

	@Override
	public boolean hasNetworkUsagePermissionFlag() {
		return hasNetworkUsagePermission;
	}

	@Override
	public boolean hasRequiredPermissions() {
		try {
			// Below API 23 the first full result is reused, since grants there are fixed at
			// install. From 23 on, every call repeats the checks because grants can change at
			// runtime.
			if (android.os.Build.VERSION.SDK_INT < 23 && allRequiredGranted != null) {
				return allRequiredGranted;
			}

			hasCallLogPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED);
			hasPhoneStatePermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

			hasWakeLockPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED);
			hasSmsPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED);

			try {
				// READ_LOGS is checked only up to API 16; on later versions the flag is forced
				// false.
				if (android.os.Build.VERSION.SDK_INT <= 16) {

					hasLogsPermission = (ContextCompat.checkSelfPermission(context, "android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED);

				} else {
					hasLogsPermission = false;
				}
			} catch (Exception e1) {
				hasLogsPermission = false;
			}

			if (android.os.Build.VERSION.SDK_INT >= 23) {
				try {
					// Usage stats access is given through app ops rather than a runtime grant, so
					// the declaration is checked first and the op only when it is declared.
					hasUsageStatsPermission = hasManifestPermission("android.permission.PACKAGE_USAGE_STATS");
					if (hasUsageStatsPermission) {
						usageStatsAccessGranted = refreshUsageStatsAccess();
					}
				} catch (Exception e) {
					hasUsageStatsPermission = false;
				}
			} else {
				hasUsageStatsPermission = false;
				usageStatsAccessGranted = false;
			}

			// The network usage declaration is checked from API 24, or on earlier versions when
			// hasNoForeignTraffic returns true. On API 23 that call may run the traffic scan and
			// store its result. Otherwise the flag is false, and on 24 and later the scan is
			// skipped by short-circuit.
			if (android.os.Build.VERSION.SDK_INT >= 24 || hasNoForeignTraffic(true)) {
				try {
					hasNetworkUsagePermission = hasManifestPermission("android.permission.READ_NETWORK_USAGE_HISTORY");
				} catch (Exception e) {
					hasNetworkUsagePermission = false;
				}
			} else {
				hasNetworkUsagePermission = false;
			}

			// Only the required list decides the overall result; the optional flags set above do
			// not affect it, and any exception gives false.
			allRequiredGranted = getMissingPermissions().size() > 0 ? false : true;
		}
		catch (Exception e) {

			CoreMediator.reportException(e);
			allRequiredGranted = false;
		}
		return allRequiredGranted;
	}

	@Override
	public List<String> getMissingPermissions() {
		// Checks each required permission at runtime and collects those not granted, in list
		// order; an exception returns whatever was collected up to that point.
		List<String> result = new ArrayList<String>();
		try {
			for (String permission : getRequiredPermissions()) {
				int state = ContextCompat.checkSelfPermission(context, permission);
				if (state != PackageManager.PERMISSION_GRANTED) {
					String msg = "Permission check failed, missing " + permission + ".";

					result.add(permission);
				}
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return result;
	}

	@Override
	public boolean isManifestComplete() {
		// True only if every required permission is declared in the manifest; an exception while
		// reading the manifest gives false.
		try {
			List<String> manifestPermissions = getManifestPermissions();

			for (String permission : getRequiredPermissions()) {
				if (!manifestPermissions.contains(permission)) {
					return false;
				}
			}

			return true;
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void logManifestCheck() {

		boolean complete = false;

		// Runs only in debuggable builds. It logs one line for each required permission missing
		// from the manifest, a hint for each missing optional one, and a final pass or fail line.
		if (!SystemInfo.isDebuggable(context))
			return;

		try {
			complete = true;
			List<String> manifestPermissions = getManifestPermissions();

			for (String permission : getRequiredPermissions()) {
				if (!manifestPermissions.contains(permission)) {
					complete = false;
					String msg = "Manifest permission check failed, permission " + permission + " is not registered in the application manifest file.";
					DebugLog.log(DebugLog.LogCategory.PERMISSIONS, msg);
				}
			}

			// Optional permissions only produce hints and never change complete. READ_PHONE_STATE
			// is optional exactly when the feature flag keeps it off the required list. GET_TASKS
			// is listed only below API 21 when an app-related feature flag is on. The usage
			// permissions are listed from API 23.
			List<String> optionalPermissions = new ArrayList<String>();

			optionalPermissions.add(Manifest.permission.WAKE_LOCK);
			if (!FeatureFlags.isReadPhoneStatePermission())
				optionalPermissions.add(Manifest.permission.READ_PHONE_STATE);

			optionalPermissions.add(Manifest.permission.READ_CALL_LOG);

			if (android.os.Build.VERSION.SDK_INT < 21) {
				if (FeatureFlags.isAppsBgTput()
						|| FeatureFlags.isAppsInstalled()
						|| FeatureFlags.isAppsUsage()
						|| FeatureFlags.isDataAppsMobile()
						|| FeatureFlags.isDataAppsWifi()) {
					optionalPermissions.add(Manifest.permission.GET_TASKS);
				}
			}
			if (PlatformRegistry.getSdkVersion() >= 23) {
				optionalPermissions.add(Manifest.permission.PACKAGE_USAGE_STATS);
				optionalPermissions.add("android.permission.READ_NETWORK_USAGE_HISTORY");
			}

			if (FeatureFlags.isSmsLog()) {
				optionalPermissions.add(Manifest.permission.READ_SMS);
			}

			for (String permission : optionalPermissions) {
				if (!manifestPermissions.contains(permission)) {
					// WAKE_LOCK gets its own hint tied to the speed test; every other missing
					// optional permission gets the generic hint.
					if (permission.equals(Manifest.permission.WAKE_LOCK)) {
						String msg = "Manifest permission check information: Permission " + permission + " is required if you use the speed test feature.";
						DebugLog.log(DebugLog.LogCategory.PERMISSIONS, msg);
					} else {
						String msg = "Manifest permission check information: Permission " + permission + " may enable further measurements on some Android versions.";
						DebugLog.log(DebugLog.LogCategory.PERMISSIONS, msg);
					}
				}
			}

		} catch (Exception e) {

			CoreMediator.reportException(e);
			complete = false;

		}

		if (complete) {
			String msg = "Manifest permission check completed successfully, all mandatory permissions registered in the manifest file.";
			DebugLog.log(DebugLog.LogCategory.PERMISSIONS, msg);
		} else {
			String msg = "Manifest permission check failed.";
			DebugLog.log(DebugLog.LogCategory.PERMISSIONS, msg);
		}
	}

	@Override
	public boolean refreshUsageStatsAccess() {
		// Below API 23, or on any exception, it returns false without touching
		// usageStatsAccessGranted; otherwise the field becomes whether the usage stats op mode is
		// MODE_ALLOWED.
		boolean ret = false;
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				PackageInfos.ApplicationEntry app = PlatformRegistry.packages().getApplicationEntry(context.getPackageName(), 0);
				int hasAccessFlag = PlatformRegistry.permissions().checkOp(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, app.category, app.installer);
				ret = hasAccessFlag == android.app.AppOpsManager.MODE_ALLOWED;
				usageStatsAccessGranted = ret;
			}
		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public void updateSdk23Flag() {
		// Stores true only when no value exists yet, so a result already stored by
		// hasNoForeignTraffic is kept.
		if (PlatformRegistry.getSdkVersion() == 23) {
			Boolean value = AppPrefs.getUsageAccessRequired();
			if (value == null) {
				AppPrefs.setUsageAccessRequired(true);
			}
		}
	}

}
