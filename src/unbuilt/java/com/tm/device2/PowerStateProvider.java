package com.tm.device2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.tm.db.ReflectionHelper2;
import com.tm.platform.services.PowerManagerProxy;

import java.lang.reflect.Method;

import static com.tm.config.CoreMediator.reportException;

/**
 * Provides access to PowerManager related functions.
 *
 */
@SuppressLint("NewApi")
public final class PowerStateProvider implements PowerManagerProxy {

	private PowerManager powerManager;
	private Context context;
	private ReflectionHelper2 reflector;


	/**
	 * Constructor.
	 *
	 * @param context
	 */
	PowerStateProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * Looks up the PowerManager on first use and caches it. While the lookup returns null it is
	 * retried on every call, and each public method then answers false or null instead of
	 * throwing.
	 */
	private PowerManager getPowerManager() {
		if (powerManager == null) {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		return powerManager;
	}
	
	/**
	 * Builds the reflection helper once, on demand, for the runtime class of the PowerManager. A
	 * ClassNotFoundException is dropped silently and other failures are reported; both leave the
	 * helper null, so the next call tries again.
	 */
	private ReflectionHelper2 getReflector() {
		if (reflector == null && getPowerManager() != null) {
    		try {
    			Class<?> c = Class.forName(powerManager.getClass().getName());
    			if (c != null) {
    				reflector = new ReflectionHelper2(powerManager, c);
    			}
    		} catch (ClassNotFoundException e) {
				// Ignore
			} catch (Exception e) {
				reportException(e);
			}
		}
		return reflector;
	}

	@Override
	public final PowerManager.WakeLock newWakeLock(int levelAndFlags, String tag) {
		if (getPowerManager() != null) {
			return powerManager.newWakeLock(levelAndFlags, tag);
		}
		return null;
	}

	@Override
	public final boolean isInteractive() {
		return getPowerManager() != null && powerManager.isInteractive();
	}

	@Override
	public final boolean isIgnoringBatteryOptimizations(String packageName) {
		return getPowerManager() != null && powerManager.isIgnoringBatteryOptimizations(packageName);
	}

	/**
	 * @return true if the screen is currently on.
	 */
	@Override
	public final boolean isScreenOn() {
		return getPowerManager() != null && powerManager.isScreenOn();
	}

	/**
	 * @return true if the device is currently in power save mode.  When in this mode,
	 * applications should reduce their functionality in order to conserve battery as
	 * much as possible.
	 */
	@Override
	public final boolean isPowerSaveMode() {
		return getPowerManager() != null && powerManager.isPowerSaveMode();
	}

	/**
	 * @return true if the device is currently in idle mode.
	 */
	@Override
	public final boolean isDeviceIdleMode() {
		return getPowerManager() != null && powerManager.isDeviceIdleMode();
	}
	
	/**
	 * @return true if the device is currently in light device idle mode.
	 */
	@Override
	public final boolean isLightDeviceIdleMode() {
		// isLightDeviceIdleMode is reached by reflection with no arguments. A missing helper, a
		// missing method or any invocation failure, including a null result being unboxed, ends in
		// false.
		try {
			if (getReflector() != null) {
				Method m = reflector.findMethod("isLightDeviceIdleMode", new Class<?>[0]);
	            if (m != null) {
	            	return (Boolean) m.invoke(reflector.target);
	            }
			}
		} catch (Exception e) {
			reportException(e);
		}
		return false;
	}
}
