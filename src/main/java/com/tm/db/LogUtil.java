/*
 * Builds log tags as "ROSDK." plus a class's simple name, or "UNKNOWN" when the class is null.
 */
package com.tm.db;

public final class LogUtil {

	public static int logError(Class<?> clazz, Exception e) {
		String tag = getTag(clazz);
		String message = e.getMessage();
		return 0;
	}

	public static String getTag(Class<?> clazz) {
		if (clazz != null) {
			return "ROSDK." + clazz.getSimpleName();
		}
		return "UNKNOWN";
	}
}
