/*
 * Accumulates one uid's byte counts in four fields (mobile and Wi-Fi, received and sent). The
 * fields are fed by the single-field adders, by whole UsageRecords, by TrafficStats2 values or by
 * other counters. subtract can push fields below zero, and clampNegatives restores the zero floor.
 * getMobileTotal and getWifiTotal each sum the two directions of one network.
 */
package com.tm.trace.model;

public final class TrafficCounter {

	public final int uid;
	private boolean tracked;
	final boolean foreground;
	long mobileRx = 0L;
	long mobileTx = 0L;
	long wifiRx = 0L;
	long wifiTx = 0L;
	public TrafficCounter(int uid, boolean foreground, boolean tracked) {
		this.uid = uid;
		this.foreground = foreground;
		this.tracked = tracked;
	}

	public final void addMobileRx(long bytes) {
		this.mobileRx += bytes;
	}

	/**
	 * Routes a record by its background flag alone: background records add to the mobile fields
	 * and all others to the Wi-Fi fields. getRx and getTx already read negative record values as
	 * zero.
	 */
	final void addRecord(UsageRecord rec) {
		if (rec.background) {
			this.mobileRx += rec.getRx();
			this.mobileTx += rec.getTx();
		} else {
			this.wifiRx += rec.getRx();
			this.wifiTx += rec.getTx();
		}
	}

	/**
	 * Overwrites only the four byte counts; uid, foreground and tracked keep this counter's own
	 * values.
	 */
	public final void copyFrom(TrafficCounter other) {
		this.mobileRx = other.mobileRx;
		this.mobileTx = other.mobileTx;
		this.wifiRx = other.wifiRx;
		this.wifiTx = other.wifiTx;
	}

	final void addStats(TrafficStats2 stats) {
		this.mobileRx += stats.mobileRx;
		this.mobileTx += stats.mobileTx;
		this.wifiRx += stats.wifiRx;
		this.wifiTx += stats.wifiTx;
	}

	public final void addMobileTx(long bytes) {
		this.mobileTx += bytes;
	}

	final void addCounter(TrafficCounter other) {
		this.mobileRx += other.mobileRx;
		this.mobileTx += other.mobileTx;
		this.wifiRx += other.wifiRx;
		this.wifiTx += other.wifiTx;
	}

	final void clampNegatives() {
		if (this.mobileRx < 0L) {
			this.mobileRx = 0L;
		}
		if (this.mobileTx < 0L) {
			this.mobileTx = 0L;
		}
		if (this.wifiRx < 0L) {
			this.wifiRx = 0L;
		}
		if (this.wifiTx < 0L) {
			this.wifiTx = 0L;
		}
	}

	public final void addWifiRx(long bytes) {
		this.wifiRx += bytes;
	}

	/**
	 * Field-wise difference with no floor, e.g. 100 minus 150 leaves -50 until clampNegatives
	 * runs.
	 */
	final void subtract(TrafficCounter other) {
		this.mobileRx -= other.mobileRx;
		this.mobileTx -= other.mobileTx;
		this.wifiRx -= other.wifiRx;
		this.wifiTx -= other.wifiTx;
	}

	public final void addWifiTx(long bytes) {
		this.wifiTx += bytes;
	}

	public final long getWifiTotal() {
		return this.wifiRx + this.wifiTx;
	}

	public final long getMobileTotal() {
		return this.mobileRx + this.mobileTx;
	}
}
