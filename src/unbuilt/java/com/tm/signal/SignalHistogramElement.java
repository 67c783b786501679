/*
 * Describes one stretch of time spent on a cell and network: a cell key, the network type and
 * name, and start and end times from SystemInfo's primary counter. refresh restarts the stretch at
 * the current time, reads the current connectivity and recomputes the key, setting changed when
 * the key differs from the one held before. Two elements are equal when they carry the same
 * non-empty key and the same network type, and hashCode uses the same fields.
 */
package com.tm.signal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tm.cell.CellBase;
import com.tm.db.CellInfoSnapshot;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.ConnectivityProxy;

public final class SignalHistogramElement {
	private final String tag = "RO.SignalStrengthHistogramElement";

	String key;
	String networkName;
	int networkType;
	long startTime;
	long endTime;
	SignalStrength2 signal;
	private ConnectivityProxy radioInfo;
	boolean changed = false;

	SignalHistogramElement() {
		this(new SignalStrength2());
	}

	SignalHistogramElement(SignalStrength2 signalStrength) {
		signal = signalStrength;
		refresh(null);
	}

	private String computeKey(CellBase cell) {
		changed = false;

		String _key = cell == null
				? CellInfoSnapshot.currentCellKey()
				: CellInfoSnapshot.buildCellKey(cell.location,
						cell.state.getKeyPart(), cell.radioType.code);

		if (key != null && !_key.equals(key)) {
			changed = true;
		}

		return _key;
	}

	private void updateNetwork() {
		// The defaults stay when there is no proxy or no NetworkInfo; a connection that is neither
		// mobile nor wifi keeps "off" but still gets a suffix, for example "off GSM".
		networkType = -1;
		networkName = "off";

		if (radioInfo == null) {
			return;
		}

		NetworkInfo ni = radioInfo.getNetworkInfo();

		if (ni != null) {
			int nt = ni.getType();

			if (nt == ConnectivityManager.TYPE_MOBILE) {
				networkType = ConnectivityManager.TYPE_MOBILE;
				networkName = "mobile";
			} else if (nt == ConnectivityManager.TYPE_WIFI) {
				networkType = ConnectivityManager.TYPE_WIFI;
				networkName = "wifi";
			}
			// Any subtype other than LTE after trimming and upper-casing is labelled GSM; a mobile
			// connection with subtype "lte" becomes "mobile LTE".
			boolean isLte = ni
					.getSubtypeName()
					.trim()
					.toUpperCase()
					.equals("LTE");
			networkName += (isLte ? " LTE" : " GSM");
		}

		if (signal != null && signal.isUnknown()) {
			networkName = "off";
		}

	}

	final void refresh(CellBase currentCell) {
		radioInfo = PlatformRegistry.connectivity();
		updateNetwork();
		startTime = SystemInfo.getPrimaryCounter();
		endTime = startTime;
		key = computeKey(currentCell);
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null)
			return false;
		else if (o == this)
			return true;
		else {
			SignalHistogramElement otherStrengthElement = (SignalHistogramElement) o;

			if (key != null && !key.isEmpty() &&
					(otherStrengthElement.key != null && !otherStrengthElement.key.isEmpty())) {
				if (key.equals(otherStrengthElement.key)) {
					return networkType == otherStrengthElement.networkType;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}
	}

	public final int durationSeconds() {
		// Rounds the millisecond span to whole seconds, so 1500 ms gives 2.
		double hours = (endTime - startTime) / 1000d;
		return (int) Math.round(hours);
	}

	@Override
	public final int hashCode() {
		return (key != null ? key.hashCode() : 0) + networkType;
	}
}
