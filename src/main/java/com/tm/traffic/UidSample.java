/*
 * Holds one per-UID reading: timestamp, UID, importance and the received and sent byte counters.
 */
package com.tm.traffic;

final class UidSample {
	long timestamp;
	int uid;
	int importance;
	long rxBytes;
	long txBytes;

	UidSample(long timestamp, int uid, int importance, long rxBytes, long txBytes) {
		this.timestamp = timestamp;
		this.uid = uid;
		this.importance = importance;
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}
}
