/*
 * Keeps a per-uid snapshot of cumulative received plus sent bytes and reports which tracked
 * package entries showed traffic in it. On SDK 22 and above the constructor schedules a
 * SnapshotTask to run after 20 minutes. Its onPreExecute refills trackedUids from the core signal
 * collector, doInBackground reads the counters and swaps in new baselines, and onPostExecute may
 * set an SDK 23 flag on the location helper. The shared lock guards the baselines swap against
 * reads by getTrafficByUid.
 */
package com.tm.trace;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.tm.config.CoreMediator;
import com.tm.config.TrafficStatsReader;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;
import com.tm.scheduler.Schedulers2;
import com.tm.trace.packages.PackageInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class UidTrafficTracker {

	/**
	 * Static, so every tracker instance synchronizes on the same object.
	 */
	private static final Object lock = new Object();

	private SparseArray<Long> baselines = new SparseArray<Long>();
	private List<PackageInfos.PackageEntry> trackedUids = new ArrayList<PackageInfos.PackageEntry>();
	private int sdkVersion = PlatformRegistry.getSdkVersion();
	private int trackedUid = SystemInfo.getAppUid();

	public UidTrafficTracker() {
		if (sdkVersion >= 22) {
			Schedulers2.computation().schedule(new Runnable() {
				@Override
				public final void run() {
					new SnapshotTask().execute();
				}
			}, 20L, TimeUnit.MINUTES);
		}
	}

	/**
	 * Returns only the tracked entries whose uid has a baseline from the latest snapshot, and an
	 * empty array if either collection is empty.
	 */
	public final SparseArray<PackageInfos.PackageEntry> getTrafficByUid() {
		SparseArray<PackageInfos.PackageEntry> signalsByUid = new SparseArray<PackageInfos.PackageEntry>();
		synchronized (lock) {
			if (baselines != null && baselines.size() > 0 && trackedUids != null && !trackedUids.isEmpty()) {
				for (PackageInfos.PackageEntry item : trackedUids) {
					int uid = item.uid;
					if (baselines.indexOfKey(uid) >= 0) {
						signalsByUid.put(uid, item);
					}
				}
			}
			return signalsByUid;
		}
	}

	final class SnapshotTask extends AsyncTask {
		private boolean otherTraffic = false;
		private boolean trackedTraffic = false;

		@Override
		protected final Object doInBackground(Object[] params) {
			try {
				if (trackedUids != null && !trackedUids.isEmpty() && baselines != null) {

					// Applies only to the first snapshot, when no baselines exist yet.
					final int maxEntries = 50;
					final int baselinesSize = baselines.size();
					final SparseArray<Long> newBaselines = new SparseArray<Long>();
					final boolean newTraffic = AppPrefs.getTrafficTracking() == null
							|| !AppPrefs.getTrafficTracking();

					int count = 0;
					for (PackageInfos.PackageEntry entry : trackedUids) {
						final int uid = entry.uid;
						final long traffic = TrafficStatsReader.getRxBytes(uid)
								+ TrafficStatsReader.getTxBytes(uid);

						// on SDK 23, note whether this app or any other uid shows traffic
						if (newTraffic && sdkVersion == 23 && trackedUid > 0) {
							// These flags are collected only while the traffic tracking preference
							// is unset or false, and they feed onPostExecute.
							if (uid != trackedUid) {
								otherTraffic |= traffic > 0;
							} else {
								// True whenever this app's reading is not negative, including
								// zero.
								trackedTraffic = traffic > -1;
							}
						}

						// Uids with zero traffic get no entry, so they drop out of the next
						// baselines.
						if (traffic > 0) {
							if (baselinesSize == 0) {
								if (count < maxEntries) {
									newBaselines.put(uid, traffic);
									count++;
								}
							} else if (baselines.indexOfKey(uid) >= 0) {
								// A known uid stays only if its counter grew. For example, with a
								// baseline of 1000, a reading of 1500 stores 1500, while a reading
								// of 1000 drops the uid.
								if (traffic - baselines.get(uid) > 0) {
									newBaselines.put(uid, traffic);
								}
							} else {
								// Uids new since the last snapshot are always added, with no cap.
								newBaselines.put(uid, traffic);
							}
						}
					}

					// Swapped under the lock so a concurrent getTrafficByUid call sees either the
					// old baselines or the new ones, never an array being cleared.
					synchronized (lock) {
						baselines.clear();
						baselines = newBaselines;
					}
				}
			} catch (Exception e) {
				CoreMediator.reportException(e);
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				super.onPostExecute(result);
				// Fires only when no other uid showed traffic but this app's reading was not
				// negative.
				final boolean trackerStop = sdkVersion == 23 && !otherTraffic && trackedTraffic;
				if (trackerStop && CoreMediator.getLocationHelper() != null) {
					CoreMediator.getLocationHelper().updateSdk23Flag();
				}
			} catch (Exception e) {
				CoreMediator.reportException(e);
			}
		}

		@Override
		protected final void onPreExecute() {
			try {
				super.onPreExecute();
				// Runs on the UI thread before doInBackground reads trackedUids.
				trackedUids.clear();
				trackedUids.addAll(CoreMediator.instance.signalCollector.getTrafficByUid());
			} catch (Exception e) {
				CoreMediator.reportException(e);
			}
		}
	}
}
