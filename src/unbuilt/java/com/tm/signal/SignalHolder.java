/*
 * Holds the current reading and two NetworkTypeTracker instances; updateSignal passes a reading's
 * dBm to the given tracker's endSample and does nothing for a null tracker.
 */
package com.tm.signal;

public final class SignalHolder {
	public NetworkTypeTracker ssc = new NetworkTypeTracker(true, "SSC");
	public NetworkTypeTracker cic = new NetworkTypeTracker(false, "CIC");
	public SignalStrength2 current = new SignalStrength2();

	public static void updateSignal(SignalStrength2 signalStrength, NetworkTypeTracker networkTypeTracker) {
		if (networkTypeTracker != null) {
			networkTypeTracker.endSample(signalStrength.dbm);
		}
	}
}
