package com.tm.db;

import com.tm.prefs.AppPrefs;

/**
 * Runs the su-based root check and stores the result in AppPrefs.
 */
public final class RootChecker$1 implements Runnable {

	@Override
	public final void run() {
		final boolean isRooted = RootChecker.isRooted();
		AppPrefs.setDeviceRootState(isRooted);
	}
}
