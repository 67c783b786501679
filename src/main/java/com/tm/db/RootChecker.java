package com.tm.db;

import java.io.IOException;

/**
 * Checks if the device is rooted
 */
public final class RootChecker {

	/**
	 * Runs the root check.
	 */
	static boolean isRooted() {
		final String command = "su";
		final String args = "-v";

		try {
			final Process suProcess = Runtime.getRuntime()
					.exec(new String[]{command, args});

			// Blocks until the su process ends.
			final int exitValue = suProcess.waitFor();

			return exitValue == 0;
		} catch (IOException | InterruptedException e) {
			// nop
		}

		return false;
	}
}
