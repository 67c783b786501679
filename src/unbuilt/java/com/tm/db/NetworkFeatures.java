/*
 * Reports power and network states through the PowerManagerProxy returned by
 * PlatformRegistry.location(). Each method reports exceptions from its proxy calls and returns
 * false. All methods except isNetworkActive also return false below their minimum API level.
 */
package com.tm.db;

import android.os.Build;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PowerManagerProxy;

public final class NetworkFeatures {

	public static boolean isPowerSaveMode() {
		try {
			// The minimum levels are 23 (M) here and for isNetworkMetered, 24 (N) for idle mode,
			// and 21 (LOLLIPOP) for data saver.
			if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.M) {
				PowerManagerProxy powerManager = PlatformRegistry.location();
				return powerManager.isPowerSaveMode();
			}
			return false;
		} catch (Exception e) {
			CoreMediator.reportException(e);
			return false;
		}
	}

	public static boolean isDeviceIdleMode() {
		try {
			if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.N) {
				PowerManagerProxy powerManager = PlatformRegistry.location();
				return powerManager.isDeviceIdleMode();
			}
			return false;
		} catch (Exception e) {
			CoreMediator.reportException(e);
			return false;
		}
	}

	public static boolean isDataSaverMode() {
		try {
			if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
				PowerManagerProxy connectivityManager = PlatformRegistry.location();
				return connectivityManager.isDataSaverMode();
			}
			return false;
		} catch (Exception e) {
			CoreMediator.reportException(e);
			return false;
		}
	}

	public static boolean isNetworkMetered() {
		if (PlatformRegistry.getSdkVersion() < Build.VERSION_CODES.M) {
			return false;
		}
		try {
			String name = CoreMediator.getSdkBuild();
			// The string from CoreMediator.getSdkBuild() is the argument to the metered check.
			// When it is null or empty, the answer is false without asking the proxy.
			if (name != null && name.length() > 0) {
				PowerManagerProxy connectivityManager = PlatformRegistry.location();
				return connectivityManager.isNetworkMetered(name);
			}
			return false;
		} catch (Exception e) {
			CoreMediator.reportException(e);
			return false;
		}
	}

	public static boolean isNetworkActive() {
		try {
			PowerManagerProxy connectivityManager = PlatformRegistry.location();
			// From API 20 (KITKAT_WATCH) the proxy's isNetworkActive is used, and below it
			// isNetworkActiveLegacy, so this method has no level below which it returns false.
			if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH)
				return connectivityManager.isNetworkActive();
			return connectivityManager.isNetworkActiveLegacy();
		} catch (Exception e) {
			CoreMediator.reportException(e);
			return false;
		}
	}
}
