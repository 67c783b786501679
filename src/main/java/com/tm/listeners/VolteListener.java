/*
 * Callback receiving a timestamp and an SSI string from VolteReceiver broadcasts.
 */
package com.tm.listeners;

public interface VolteListener
{
	void onVolteSsi(final long timestamp, final String ssi);
}
