/*
 * Checks a fixed list of vendor optimizer package names against the installed packages. It appends
 * each one found, with its vendor and version code, to a request string in a braced key format.
 * Each appendTo call rebuilds detectedApps from scratch, while the OptimizerApp entries in apps
 * are reused and keep installed and versionCode from earlier calls.
 */
package com.tm.device.monitor;

import android.content.Context;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PackageProxy;
import com.tm.trace.packages.PackageInfos.PackageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects installed vendor optimizer apps.
 */
public final class OptimizerAppCollector {

	public final class OptimizerApp {

		String packageName;
		Vendor vendor;
		int versionCode = -1;
		boolean installed = false;
		OptimizerApp(String packageName, Vendor vendor) {
			this.packageName = packageName;
			this.vendor = vendor;
		}
	}

	public enum Vendor {

		SAMSUNG_SMART_MANAGER, HUAWEI_SYSTEM_MANAGER, UNKNOWN
	}

	// known optimizer apps
	private List<OptimizerApp> apps;

	// optimizer apps found on the device
	private List<OptimizerApp> detectedApps;

	private Context context;

	/**
	 * Creates a new instance of OptimizerAppCollector
	 * 
	 * @param context
	 * the context
	 */
	public OptimizerAppCollector(final Context context) {

		this.apps = new ArrayList<>();
		this.detectedApps = new ArrayList<>();
		this.context = context;

		// Two package names map to the same vendor, so that vendor can appear twice in the output.
		this.apps.add(new OptimizerApp("com.samsung.android.sm", Vendor.SAMSUNG_SMART_MANAGER));
		this.apps.add(new OptimizerApp("com.samsung.android.lool", Vendor.SAMSUNG_SMART_MANAGER));
		this.apps.add(new OptimizerApp("com.huawei.systemmanager", Vendor.HUAWEI_SYSTEM_MANAGER));
	}

	/**
	 * Appends the installed optimizer apps to the given builder.
	 * 
	 * @param jsonString
	 * the builder to append to
	 */
	public final void appendTo(final StringBuilder jsonString) {
		this.detectedApps = new ArrayList<>();

		try {

			final PackageProxy packagesProxy = PlatformRegistry.packages();

			if (packagesProxy != null) {
				for (final OptimizerApp app : this.apps) {
					// A lookup that throws is treated as not installed and skips only that
					// package.
					PackageEntry packageEntry = null;
					try {
						packageEntry = packagesProxy.getPackageEntry(app.packageName);
					} catch (final Exception e) {
						// app not installed
					}

					// The name comparison rejects an entry that belongs to a different package.
					if (packageEntry != null && packageEntry.packageName.equals(app.packageName)) {
						app.installed = true;
						app.versionCode = packageEntry.versionCode;
						this.detectedApps.add(app);
					}
				}
			}
		} catch (final Exception e) {
			CoreMediator.reportException(e);
		}

		// Nothing is appended when no app was found or the package service was unavailable. Output
		// for one hit looks like appOpt{i0{pn{name}ty{VENDOR}vc{code}}}, with the index
		// incrementing for each further app.
		if (this.detectedApps != null && !this.detectedApps.isEmpty()) {
			jsonString.append("appOpt{");
			for (int i = 0; i < this.detectedApps.size(); i++) {
				jsonString.append("i");
				jsonString.append(i);
				jsonString.append("{");
				final OptimizerApp app = this.detectedApps.get(i);
				final StringBuilder optimizerAppJSONStringBuilder = new StringBuilder(1024);
				jsonString.append(optimizerAppJSONStringBuilder.append("pn{").append(app.packageName).append("}")
					.append("ty{").append(app.vendor.toString()).append("}")
					.append("vc{").append(String.valueOf(app.versionCode)).append("}").toString());
				jsonString.append("}");
			}
			jsonString.append("}");
		}
	}
}
