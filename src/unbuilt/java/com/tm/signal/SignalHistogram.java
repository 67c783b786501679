/*
 * Accumulates time per dBm level, in seconds when fed through addElement, within a single day of
 * the year, and sorts the result into a coarse class. The day is fixed when the histogram is
 * created, and elements ending on another day are ignored.
 */
package com.tm.signal;

import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;

import java.util.Collection;
import java.util.HashMap;

public final class SignalHistogram {
	HashMap<Integer, Integer> histogram = new HashMap<Integer, Integer>(32);
	private int carrierKey = DateUtil.getDayOfYear(SystemInfo.getPrimaryCounter());
	long lastUpdate;

	/**
	 * Returns 3 below 300 counted seconds, 1 if no single level exceeds 95% of the total,
	 * otherwise 5 above 1800 and 0 up to that. Example: {-85: 290, -90: 10} totals 300, and -85
	 * holds 96.7%, so the result is 0.
	 */
	final int classify() {
		if (histogram == null)
			return 2;

		Collection<Integer> values = histogram.values();
		double total = 0;
		for (int value : values) {
			total += value;
		}

		if (total < 300) {
			return 3;
		}

		boolean hasStableStrength = false;
		for (int value : values) {
			if (total > 0 && (value * 100.0 / total) > 95) {
				hasStableStrength = true;
				break;
			}
		}

		if (!hasStableStrength) {
			return 1;
		}
		else {
			return total > 1800 ? 5 : 0;
		}
	}

	public final void add(int key, int value, long timestamp) {
		Integer _key = key;
		Integer _value = histogram.get(_key);
		lastUpdate = timestamp;

		if (_value != null) {
			_value += value;
			histogram.put(_key, _value);
		} else {
			histogram.put(key, value);
		}
	}

	public final void addElement(SignalHistogramElement signalStrengthElement) {
		if (signalStrengthElement == null || signalStrengthElement.signal == null) {
			return;
		}

		if (isNewPeriod(signalStrengthElement.endTime)) {
			return;
		}

		// Unknown readings are pooled under key -1 instead of their 99 value.
		Integer _key = signalStrengthElement.signal.dbm;
		if (signalStrengthElement.signal.isUnknown()) {
			_key = -1;
		}
		Integer _value = histogram.get(_key);
		lastUpdate = signalStrengthElement.endTime;
		int durationSeconds = signalStrengthElement.durationSeconds();

		if (_value != null) {
			_value += durationSeconds;
			histogram.put(_key, _value);
		}
		else {
			histogram.put(_key, durationSeconds);
		}
	}

	final boolean isNewPeriod(long newSignalTimestamp) {
		return this.carrierKey != DateUtil.getDayOfYear(newSignalTimestamp);
	}
}
