package com.tm.trace;

/**
 * Snapshot of traffic
 * 
 * 
 */
public final class TrafficSnapshot {
	/**
	 * Received bytes
	 */
	public long rxBytes = 0;

	/**
	 * Transmitted bytes
	 */
	public long txBytes = 0;

	/**
	 * Received packets
	 */
	public long rxPackets = 0;

	/**
	 * Transmitted packets
	 */
	public long txPackets = 0;

	/**
	 * Copy another snapshot into this snapshot
	 * 
	 * @param other
	 *            - snapshot to be copied
	 */
	public final void copyFrom(TrafficSnapshot other) {
		// other must not be null. All four counters are overwritten, and none of this snapshot's
		// values are kept.
		rxBytes = other.rxBytes;
		txBytes = other.txBytes;
		rxPackets = other.rxPackets;
		txPackets = other.txPackets;
	}

	/**
	 * Accumulate this snapshot with the passed snapshot
	 * 
	 * @param other
	 *            - the snapshot to be accumulated with this
	 */
	public final void accumulate(TrafficSnapshot other) {
		// Adds field by field. Long addition wraps silently past Long.MAX_VALUE.
		rxBytes += other.rxBytes;
		txBytes += other.txBytes;
		rxPackets += other.rxPackets;
		txPackets += other.txPackets;
	}

}
