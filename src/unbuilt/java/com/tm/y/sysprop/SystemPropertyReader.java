/*
 * Reads Android system properties by reflection, calling the static get(String) method of
 * android.os.SystemProperties. The class is looked up once at load, and the SDK level is checked
 * again on each call. On SDK versions above 26, or when lookup or invocation fails, callers get
 * null, never an exception.
 */
package com.tm.y.sysprop;

import com.tm.device2.PlatformRegistry;

import java.lang.reflect.Method;

/**
 * Reflective access to boot class "SystemProperties". Works only until Android
 * SDK version 26.
 */
public final class SystemPropertyReader {

	private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

	private static Class<?> loadSystemPropertiesClass() {

		if (PlatformRegistry.getSdkVersion() > 26)
			return null;
		
		try {
			return Class.forName("android.os.SystemProperties");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static String getSystemProperty(String propertyName) {

		if (systemPropertiesClass == null)
			return null;

		if (PlatformRegistry.getSdkVersion() > 26)
			return null;
		
		try {
			final Method getter = systemPropertiesClass.getMethod("get",
					String.class);
			return (String) getter.invoke(null, propertyName);
		} catch (Exception e) {
			return null;
		}
	}

}
