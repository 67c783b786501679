/*
 * Reacts only to signal changes, ignoring cell info and cell location. For readings whose radio
 * types include DATA, it works out the dBm, a network type name and a status text, and posts a
 * task to the main-thread scheduler that reads the weakly held listener.
 */
package com.tm.signal;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.listeners.CellChangeListener;
import com.tm.network.NetworkTypes;
import com.tm.scheduler.Schedulers2;

import java.lang.ref.WeakReference;

public final class SignalListener implements CellChangeListener {
	private WeakReference<Object> listener;

	@Override
	public final void onCellInfo(CellRecord cellRecord) {
	}

	@Override
	public final void onCellLocation(CellBase l) {
	}

	@Override
	public final void onSignalChanged(final SignalStrength2 signalStrength) {
		if (signalStrength.hasRadioType(CellRecord.ServiceType.DATA)) {
			// that's ok
		} else {
			return;
		}

		final int signalDbm = signalStrength.dbm;
		int networkType = signalStrength.networkType;
		int unknownSignal = 0;

		if (signalDbm != 99) {
			unknownSignal = signalDbm;
		}

		String networkTypeName;
		NetworkTypes.NetworkType2 type = NetworkTypes.NetworkType2.fromCode(networkType);
		// EHRPD and IDEN are labelled "UNKNOWN" like the UNKNOWN type itself; every other type
		// takes its name from NetworkTypes.
		switch (type) {
			case UNKNOWN:
			case EHRPD:
			case IDEN:
				networkTypeName = "UNKNOWN";
				break;
			default:
				networkTypeName = NetworkTypes
						.getNetworkTypeName(type);
				break;
		}

		final WeakReference<Object> listener = this.listener;

		Schedulers2.mainThread().schedule(new Runnable() {
			@Override
			public final void run() {
				if (listener.get() != null) {
					Object thisObject = listener.get();
				}
			}
		});
		StringBuilder strBuilder = new StringBuilder();
		// @formatter:off
		strBuilder.append("Signal Strength: ");
		// A dBm of 99 marks an unknown reading, so the text reads "Signal Strength: INVALID"
		// rather than "99 dBm".
		if (signalDbm != 99)
			strBuilder.append(signalDbm + " dBm");
		else
			strBuilder.append("INVALID");
		// @formatter:on
	}
}
