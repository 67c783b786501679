/*
 * Extracts a dBm figure from the text form of a signal reading, returning 99 when none can be
 * found. It splits the text into tokens, finds the first position followed by plausible ecio, snr
 * and level values, and caches that position in a static field so later calls can read the same
 * slot directly.
 */
package com.tm.signal;

final class SignalParser {
	private static int lastIndex = -1;

	static int parseSignal(String signalString) {
		if (signalString == null || signalString.isEmpty()) {
			return 99;
		}

		String replaced = signalString.replace(',', ' ');
		replaced = replaced.replace(';', ' ');
		String[] splitSignalStrength = replaced.split(" ");

		// The cached slot is reused only while its value stays within -140..-40; a token that
		// fails to parse yields 99, which is outside that range and forces a rescan.
		if (lastIndex < 0 || !isInRange(parseAt(splitSignalStrength, lastIndex))) {
			lastIndex = findValidIndex(splitSignalStrength);
		}

		return parseAt(splitSignalStrength, lastIndex);
	}

	private static int findValidIndex(String[] splitSignalStrength) {
		if (splitSignalStrength == null)
			return -1;

		// Starting at 3 and stopping at length - 4 keeps i + 3 inside the array; with 10 tokens
		// only positions 3 to 6 are tried.
		for (int i = 3; i < splitSignalStrength.length - 3; i++) {
			try {
				int signalPoint = Integer.parseInt(splitSignalStrength[i]);
				if (isInRange(signalPoint)) {
					int ecio = Integer.parseInt(splitSignalStrength[i + 1]);
					if (-20 <= ecio && ecio <= -3 || ecio == Integer.MAX_VALUE) {
						int snr = Integer
								.parseInt(splitSignalStrength[i + 2]);
						if (-200 <= snr && snr <= 300 || snr == -1
								|| snr == Integer.MAX_VALUE) {
							int level = Integer
									.parseInt(splitSignalStrength[i + 3]);
							if ((0 <= level && level <= 15) || level == -1
									|| level == Integer.MAX_VALUE) {
								return i;
							}
						}
					}
				}
			} catch (Exception ignored) {
			}
		}
		return -1;
	}

	private static int parseAt(String[] splitSignalStrength, int i) {
		try {
			if (splitSignalStrength == null || i < 0
					|| i >= splitSignalStrength.length) {
				return 99;
			}
			return Integer.parseInt(splitSignalStrength[i]);
		} catch (Exception parseException) {
			return 99;
		}
	}

	private static boolean isInRange(int value) {
		return (-140 <= value && value <= -40);
	}
}
