/*
 * Returns system properties only on devices whose manufacturer string contains "samsung" in any
 * letter case, decided once at class load; elsewhere it returns null.
 */
package com.tm.y.sysprop;

import android.os.Build;

/**
 * Reads system properties for Samsung devices.
 */
public final class SamsungProperties {

	private static boolean isSamsung;

	static {
		isSamsung = Build.MANUFACTURER != null
				&& Build.MANUFACTURER.toLowerCase().contains("samsung");
	}

	public static String getSystemProperty(String propertyName) {

		if (!isSamsung)
			return null;
		return SystemPropertyReader.getSystemProperty(propertyName);
	}

}
