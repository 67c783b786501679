/*
 * Collects per-UID received and sent byte counts into maps used by SessionTracker. It covers the
 * processes chosen by refreshApps plus a few fixed UIDs. Both methods synchronize on the sampler,
 * so buildUidMap never iterates the list while refreshApps rebuilds it.
 */
package com.tm.traffic;

import android.os.Build;

import com.tm.config.CoreMediator;
import com.tm.config.TrafficStatsReader;
import com.tm.db.AppProcessInfo;
import com.tm.device.SystemInfo;
import com.tm.trace.TetheringTraffic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UidSampler {

	private List<AppProcessInfo> apps = new ArrayList<>();
	private TetheringTraffic statsHelper = new TetheringTraffic();


	public final void refreshApps() {
		synchronized (this) {
			apps.clear();
			List<AppProcessInfo> list = SystemInfo.getProcessList();
			if (list != null) {
				long ts = SystemInfo.getPrimaryCounter();
				for (AppProcessInfo api : list) {
					long rx = TrafficStatsReader.getRxBytes(api.uid, ts);
					long tx = TrafficStatsReader.getTxBytes(api.uid, ts);
					// A process is kept if either of its counters reads 0 or more.
					if (rx >= 0 || tx >= 0)
						apps.add(api);
				}
			}
		}
	}

	final HashMap<Integer, UidSample> buildUidMap() {
		HashMap<Integer, UidSample> result;
		result = new HashMap<>();
		long ts = SystemInfo.getPrimaryCounter();
		try {
			synchronized (this) {
				if (apps != null) {
					for (AppProcessInfo api : apps) {
						Long rx = TrafficStatsReader.getRxBytes(api.uid, ts);
						Long tx = TrafficStatsReader.getTxBytes(api.uid, ts);
						// A map entry needs a positive counter, a stricter test than refreshApps
						// uses.
						if (rx > 0 || tx > 0)
							result.put(api.uid, new UidSample(ts, api.uid, api.importance, rx, tx));
					}
				}
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		// fixed system UIDs plus the pseudo UID -5
		int[] systemUids = new int[]{1013, 1019, -5};
		for (int uid : systemUids) {
			// -5 is read under UID 5 but stored under -5. Process entries with the same key take
			// precedence.
			Long rx = TrafficStatsReader.getRxBytes(Math.abs(uid), ts);
			Long tx = TrafficStatsReader.getTxBytes(Math.abs(uid), ts);
			if (rx > 0 || tx > 0) {
				UidSample api = new UidSample(ts, uid, -1, rx, tx);
				if (!result.containsKey(uid))
					result.put(uid, api);
			}
		}
		// Before Android N, a missing -5 entry is filled from statsHelper's deltas, even when they
		// are zero.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !result.containsKey(-5)) {
			statsHelper.updateTraffic();
			UidSample tetherSample = new UidSample(ts, -5, -1, statsHelper.deltaRx, statsHelper.deltaTx);
			result.put(-5, tetherSample);
		}
		return result;
	}
}
