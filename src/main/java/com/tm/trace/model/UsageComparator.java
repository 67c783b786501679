/*
 * Orders UsageRecord objects ascending by received plus sent bytes, by received alone or by sent
 * alone, as chosen by the mode given at construction (0, 1 or 2; default 0); ties return 0.
 */
package com.tm.trace.model;

import java.util.Comparator;

public final class UsageComparator implements Comparator {
	private static final int TOTAL_MODE = 0;
	private static final int RX_MODE = 1;
	private static final int TX_MODE = 2;
	private int modus = TOTAL_MODE;

	public UsageComparator() {
		modus = TOTAL_MODE;
	}

	/**
	 * A mode other than 0, 1 or 2 matches no branch, so compare then reports every pair as equal.
	 */
	public UsageComparator(int modus) {
		this.modus = modus;
	}

	@Override
	public final int compare(Object first, Object second) {
		// Raw Comparator: an argument that is not a UsageRecord throws ClassCastException.
		UsageRecord a = (UsageRecord) first;
		UsageRecord b = (UsageRecord) second;

		if (modus == TOTAL_MODE) {
			// getRx and getTx floor negatives at zero, so a record with -5 received bytes sorts as
			// 0.
			long sumA = a.getRx() + a.getTx();
			long sumB = b.getRx() + b.getTx();
			if (sumA > sumB) {
				return 1;
			}
			if (sumA != sumB) {
				return -1;
			}
		}
		else {
			if (modus == RX_MODE) {
				long rxA = a.getRx();
				long rxB = b.getRx();
				if (rxA > rxB) {
					return 1;
				}
				if (rxA != rxB) {
					return -1;
				}
			}
			else {
				if (modus == TX_MODE) {
					long txA = a.getTx();
					long txB = b.getTx();
					if (txA > txB) {
						return 1;
					}
					if (txA != txB) {
						return -1;
					}
				}
			}
		}
		return 0;
	}
}
