/*
 * Record of one signal sample: time, cell id, strength, and a count that the four-argument
 * constructor fills with a total duration in seconds; toString prints all four, with the time
 * formatted by DateUtil.
 */
package com.tm.signal;

import com.tm.db.DateUtil;

public final class SignalSample {
	public long timestamp = 0;
	public int cellId = 0;
	public int count = 0;
	public int strength = 0;

	public SignalSample(){}

	public SignalSample(long timestamp, int cellId, int strength, int totalDurationSeconds) {
		this.timestamp = timestamp;
		this.cellId = cellId;
		this.count = totalDurationSeconds;
		this.strength = strength;
	}

	@Override
	public final String toString() {
		return "Date: " + DateUtil.formatDateTime(timestamp) + " id: " + cellId + " strength: " + strength + " count: " + count;
	}
}
