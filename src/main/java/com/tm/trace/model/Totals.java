/*
 * Holds four public byte counters: received and sent, mobile and Wi-Fi.
 */
package com.tm.trace.model;

public final class Totals {

	public long rxMobile;
	public long txMobile;
	public long rxWifi;
	public long txWifi;
}
