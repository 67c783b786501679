/*
 * Keeps mobile traffic counters per hour of the day and per network key, holds older maps on a
 * history stack, and renders them as a BGCT report. As a registered cell listener it only updates
 * currentKey in place, from data-capable cell locations. appendReport writes the current map and
 * then each history entry, each as a timestamped block of hourly entries, consuming the history
 * and clearing the current map.
 */
package com.tm.traffic;

import android.net.TrafficStats;
import android.util.Pair;
import android.util.SparseArray;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.CellInfoSnapshot;
import com.tm.db.DateUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.listeners.CellChangeListener;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.signal.SignalStrength2;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Stack;

public final class MobileTrafficLogger implements CellChangeListener {
	/**
	 * Maps each network key to counters indexed by hour 0 to 23.
	 */
	public HashMap<CellInfoSnapshot, SparseArray<UsageCounter>> samplesByNetwork = new HashMap<>();
	/**
	 * Each entry pairs a timestamp with an earlier map. appendReport pops them, so they are
	 * written newest first and removed.
	 */
	public Stack<Pair<Long, HashMap<CellInfoSnapshot, SparseArray<UsageCounter>>>> history = new Stack<>();

	public long rxBaseline = 0;
	public long txBaseline = 0;

	private final TelephonyProxy statsTracker = PlatformRegistry.roaming();

	public GregorianCalendar calendar = new GregorianCalendar();
	public GregorianCalendar previousCalendar = new GregorianCalendar();

	public CellInfoSnapshot currentKey;

	/**
	 * For each hour, picks one counter across all network keys: the first non-null one, replaced
	 * by any later one whose exceeds call returns true. Hours with no counter on any key write
	 * nothing. The starting candidate follows HashMap iteration order.
	 */
	private static void appendHourly(StringBuilder builder,
	                                 HashMap<CellInfoSnapshot, SparseArray<UsageCounter>> source) {
		for (int i = 0; i < 24; ++i) {
			UsageCounter record = null;
			CellInfoSnapshot ci = null;

			for (CellInfoSnapshot key : source.keySet()) {
				UsageCounter test = source.get(key).get(i);

				if (record == null && test != null) {
					record = test;
					ci = key;
				} else if (test != null && test.exceeds(record)) {
					record = test;
					ci = key;
				}
			}

			if (record != null && ci != null) {
				// Entry layout: e{h{hour}t{rx#tx}c{network key}}.
				builder.append("e{");

				builder.append("h{");
				builder.append(i);
				builder.append("}");

				builder.append("t{");
				builder.append(record.rxBytes);
				builder.append("#");
				builder.append(record.txBytes);
				builder.append("}");

				builder.append("c{");
				builder.append(ci.toString());
				builder.append("}");

				builder.append("}");
			}
		}
	}

	public MobileTrafficLogger() {
		rxBaseline = TrafficStats.getMobileRxBytes();
		txBaseline = TrafficStats.getMobileTxBytes();
		currentKey = new CellInfoSnapshot();
		CoreMediator.instance.getSensorRegistry().addEventListener(this);
	}

	@Override
	public final void onCellInfo(CellRecord info) {
	}

	@Override
	public final void onCellLocation(CellBase ci) {
		try {
			if (ci.supportsService(CellRecord.ServiceType.DATA)) {
				boolean roaming = NetworkUtil.isCurrentCellIgnored();
				// currentKey is updated in place. Non-DATA cells leave it unchanged, and failures
				// are reported rather than thrown.
				currentKey.update(ci, roaming);
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

	@Override
	public final void onSignalStrength(SignalStrength2 ss) {
	}

	public final void appendReport(StringBuilder builder) {
		// An empty current map writes nothing and leaves history untouched, even when history
		// holds entries.
		if (builder == null || samplesByNetwork.size() == 0)
			return;

		builder.append("BGCT{");
		builder.append("v{3}");

		builder.append("e{");

		builder.append("dt{");
		builder.append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter()));
		builder.append("}");

		appendHourly(builder, samplesByNetwork);

		builder.append("}");

		while (!history.isEmpty()) {
			Pair<Long, HashMap<CellInfoSnapshot, SparseArray<UsageCounter>>> sessionBase = history.pop();

			builder.append("e{");

			builder.append("dt{");
			builder.append(DateUtil.formatTimestamp(sessionBase.first));
			builder.append("}");

			appendHourly(builder, sessionBase.second);

			builder.append("}");
		}

		builder.append("}");

		// Only the current map is cleared here; the pops have already emptied history.
		samplesByNetwork.clear();
	}
}
