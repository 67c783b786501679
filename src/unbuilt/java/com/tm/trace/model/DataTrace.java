/*
 * Keeps per-UID network traffic traces by polling cumulative byte counters and turning them into
 * time-stamped usage records. A Hashtable of UidTrace, keyed by UID, holds app traces plus fixed
 * pseudo-UIDs: 1 for total traffic, 5, 7, 10 and 11 for tethering, and two media/DRM server
 * entries. markForeground drives updateTotals, which reads device counters, books the deltas on
 * trace 1 as mobile or wifi, then polls every listed UID. splitTraffic shares each total record
 * among the app records inside its time span, and mergeSlices then joins adjacent split records.
 * attach rebuilds state from the database and preferences; isReady snapshots the traces and stores
 * counter bases, serialize writes that snapshot, and flush drops it.
 */
package com.tm.trace.model;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.config.TrafficStatsReader;
import com.tm.db.ByteCodec;
import com.tm.db.DateUtil;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.db.TrafficNames;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.listeners.IntentListener;
import com.tm.device.monitor.ByteCounters;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PackageProxy;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.PreferencesWriter;
import com.tm.trace.TetheringTraffic;
import com.tm.wifi.TrafficSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most entry points that touch traces take the ReentrantLock (start, markForeground, resetAll,
 * attach, appendReport and copyTraces); start may run while the lock is already held, which the
 * reentrant lock allows.
 */
public final class DataTrace implements TrafficSource, IntentListener, UsageTracker, PersistTask {

	enum Period {
		Month, Day
	}

	/**
	 * Copy taken by isReady through copyTraces, written by serialize and emptied by flush, so
	 * serialize only sees what the last isReady captured.
	 */
	Hashtable<Integer, UidTrace> tracesSnapshot = new Hashtable<>();

	/**
	 * One reading of the device-wide cumulative counters, both total and mobile, for receive and
	 * transmit; readCounters resets it before filling it.
	 */
	static final class CounterReading {
		CounterReading() {
			reset();
		}
		
		final void reset() {
			totalRx = 0;
			totalTx = 0;
			mobileRx = 0;
			mobileTx = 0;
		}
		
		long totalRx;
		long totalTx;
		long mobileRx;
		long mobileTx;
	}
	
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Passed to summaryForCycle and appendTrace when cycle summaries and reports are built.
	 */
	private int granularity = 1;
	/**
	 * values()[0] is Month, so start uses cycle summaries unless period is switched to Day.
	 */
	private Period period = Period.values()[0];
	private int dbCountMain;
	private int dbCountOther;
	private int failedUpdates;
	private int registeredUids;
	private Date resetDate;
	private Date lastBackupDate;
	private long lastRestoreDuration;
	private int successfulUpdates;
	private boolean useProcNetDev = false;
	private ByteCounters procStats = null;
	private CounterReading lastSnapshot = null;
	/**
	 * Counter bases that deltas are measured from; -1 means no base yet. updateTotals treats a
	 * total base as set when it is >= 0, but a mobile base only when it is > 0.
	 */
	private long baseTotalRx = -1;
	private long baseMobileRx = -1;
	private long baseTotalTx = -1;
	private long baseMobileTx = -1;
	/**
	 * Bytes booked on trace 1 since the last isReady or resetAll, split into mobile and wifi;
	 * savePrefs stores them under the bck.dmr/dmt/dwr/dwt keys.
	 */
	private long mobileRxTotal = 0;
	private long mobileTxTotal = 0;
	private long wifiRxTotal = 0;
	private long wifiTxTotal = 0;
	private long lastPurgeTime = 0;
	
	boolean trackTotal = true;
	boolean trackMobile = true;
	boolean trackTethering = true;
	boolean trackUid = true;
	private boolean uidFilterEnabled = false;
	
	/**
	 * -1 means nothing recorded; appendReport reports these and then sets them back to -1.
	 */
	private int lastBackupDuration = -1;
	private int lastBackupDurationTx = -1;
	
	final Hashtable<Integer, UidTrace> traces;
	private List<TrafficCounter> visibleAggregates;
	private List<String> aggregateLabels;
	boolean sampling;

	/**
	 * Unreported per-app totals for UIDs above 12, rebuilt by each updateEntries call and written
	 * by savePrefs as the "bck.dapps" string.
	 */
	private final SparseArray<Totals> tetherSnapshots;
	private TetheringTraffic tetherStats;

	/**
	 * traces must exist before resetTraces fills it, and tracking flags are only taken from
	 * FeatureFlags when capabilities are present, otherwise all four stay true.
	 */
	public DataTrace() {
		super();

		// on these models the counters are read from /proc/net/dev
		final boolean sFiles = Build.MODEL != null && (Build.MODEL.startsWith("GT-S5570") || Build.MODEL.startsWith("GT-S5660") || Build.MODEL.startsWith("GT-S5670") || Build.MODEL.startsWith("GT-S5830"));
		if (sFiles) {
			useProcNetDev = true;
			procStats = new ByteCounters();
		} else {
			useProcNetDev = false;
		}

		lastSnapshot = new CounterReading();
		traces = new Hashtable<>(30);

		if (CoreMediator.getCapabilities() != null) {
			trackTotal = FeatureFlags.isDataAppsMobile();
			trackMobile = FeatureFlags.isDataAppsWifi();
			trackTethering = FeatureFlags.isDataTotalMobile();
			trackUid = FeatureFlags.isDataTotalWifi();
			uidFilterEnabled = FeatureFlags.isDataAppsCleanup();
		}

		resetTraces();

		sampling = CoreMediator.instance.measurementDispatcher.isEnabled();

		tetherSnapshots = new SparseArray<>(10);

		tetherStats = new TetheringTraffic();

		CoreMediator.instance.getSensorRegistry().register(this);
	}

	/**
	 * A UID with no trace is silently skipped, so this only advances traces that already exist,
	 * such as the tethering pseudo-UIDs that resetTraces creates.
	 */
	private  void updateEntry(int uid, long rxTotal, long txTotal, long timeNow, boolean background, int activity) {
		// find and update the corresponding per-uid entry
		UidTrace entry = traces.get(uid);
		if (entry != null) {
			entry.updateEntry(timeNow, background, rxTotal, txTotal, sampling, activity);
		}
	}

	/**
	 * A null UID list makes updateTotals build the list from every trace key, which happens only
	 * when activity is non-zero; with activity 0 the call returns at once.
	 */
	private void updateAll(long time, boolean mobile, int activity) {
		updateTotals(null, time, mobile, activity);
	}

	/**
	 * Per-UID polling runs only for (trackTotal and mobile) or (trackMobile and wifi); for
	 * example, mobile = true with trackTotal = false returns without touching any trace.
	 */
	private void updateEntries(long time, boolean mobile, int activity, ArrayList<Integer> uids) {
		if (!(trackTotal && mobile || trackMobile && !mobile)) {
			return;
		}

		try {
			tetherSnapshots.clear();
			// The same SystemInfo value is passed to every per-UID counter read in this pass.
			final long which = SystemInfo.getPrimaryCounter();
			for (Integer key : uids) {
				final int uid = key;
				final long rxTotal = TrafficStatsReader.getRxBytes(uid, which);
				final long txTotal = TrafficStatsReader.getTxBytes(uid, which);
				// only continue if any data has been received/sent
				if (rxTotal > 0 || txTotal > 0) {
					UidTrace trace;
					try {
						// Look for an existing trace
						trace = traces.get(key);
					} catch (Exception e) {
						CoreMediator.reportException(e);
						StringBuilder sb = new StringBuilder();
						sb.append("Trace.update (inner3): ").append(e.toString());
						continue;
					}
					// A new trace gets its names and first record before it is put into the map,
					// so a failure here leaves no half-built trace behind.
					if (trace == null) {
						try {
							trace = new UidTrace(uid);
							trace.updateNames();
							trace.updateEntry(time, mobile, rxTotal, txTotal, sampling, activity);
							traces.put(key, trace);
							{
								StringBuilder sb = new StringBuilder();
								sb.append("started trace: ").append(trace.packageName)
										.append(".").append(trace.appName)
										.append(" (").append(trace.uid).append(")");
							}
						} catch (Exception e) {
							CoreMediator.reportException(e);
							StringBuilder sb = new StringBuilder();
							sb.append("Trace.update (inner6): ").append(e.toString());
							continue;
						}
					} else {
						trace.updateEntry(time, mobile, rxTotal, txTotal, sampling, activity);
					}
					// Only UIDs above 12 feed tetherSnapshots, and only when at least one of the
					// four unreported totals is positive.
					if (uid > 12) {
						Totals tethering = trace.unreportedTotals();
						if (tethering.rxWifi > 0 || tethering.txWifi > 0 ||
								tethering.rxMobile > 0 || tethering.txMobile > 0) {
							tetherSnapshots.put(uid, tethering);
						}
					}
				}
			}
		} catch (Exception e2) {
			CoreMediator.reportException(e2);
			StringBuilder sb = new StringBuilder();
			sb.append("Trace.update (inner): ").append(e2.toString());
		}
	}

	/**
	 * Fills current either from TrafficStats or, on models flagged in the constructor, by summing
	 * interfaces from /proc/net/dev.
	 */
	private void readCounters(CounterReading current) {
		current.reset();

		if (!useProcNetDev) {
			current.totalRx = TrafficStats.getTotalRxBytes();
			current.mobileRx = TrafficStats.getMobileRxBytes();

			current.totalTx = TrafficStats.getTotalTxBytes();
			current.mobileTx = TrafficStats.getMobileTxBytes();
		} else {
			BufferedReader proc = null;
			try {
				procStats.reset();
				proc = new BufferedReader(new FileReader("/proc/net/dev"));
				String line;
				int lineIndex = 0;
				int iface;
				while ((line = proc.readLine()) != null) {
					// the first two lines are headers
					if (lineIndex >= 2) {
						final int colon = line.indexOf(":");
						if (colon > 0) {
							iface = -1;
							final String ifaceName = line.substring(0, colon).trim();
							// rmnet* and pdp0 are tagged 20 and eth0 or any name ending in wlan0
							// is tagged 10; any other interface keeps -1 and is ignored.
							if (ifaceName.startsWith("rmnet")) {
								iface = 20;
							} else if (ifaceName.contentEquals("eth0")) {
								iface = 10;
							} else if (ifaceName.endsWith("wlan0")) {
								iface = 10;
							} else if (ifaceName.contentEquals("pdp0")) {
								iface = 20;
							}

							if (iface >= 0) {
								String stats = line.substring(colon + 1).trim();
								// The limit of 10 leaves the remaining columns in walk[9]; walk[0]
								// is the received-bytes column and walk[8] the transmitted-bytes
								// column of the standard /proc/net/dev layout.
								String[] walk = stats.split("\\s+", 10);
								if (walk.length >= 10) {
									final long rx = Long.parseLong(walk[0]);
									final long tx = Long.parseLong(walk[8]);
									// Interfaces tagged 20 are summed into
									// procStats.totalRx/TxBytes and those tagged 10 into
									// mobileRx/TxBytes; a negative field counts as unset, so the
									// first value replaces it and later ones add to it.
									if (iface != 10) {
										if (iface == 20) {
											if (rx >= 0) {
												if (procStats.totalRxBytes >= 0) {
													procStats.totalRxBytes += rx;
												} else {
													procStats.totalRxBytes = rx;
												}
											}

											if (tx >= 0) {
												if (procStats.totalTxBytes >= 0) {
													procStats.totalTxBytes += tx;
												} else {
													procStats.totalTxBytes = tx;
												}
											}
										}
									} else {
										if (rx >= 0) {
											if (procStats.mobileRxBytes >= 0) {
												procStats.mobileRxBytes += rx;
											} else {
												procStats.mobileRxBytes = rx;
											}
										}

										if (tx >= 0) {
											if (procStats.mobileTxBytes >= 0) {
												procStats.mobileTxBytes += tx;
											} else {
												procStats.mobileTxBytes = tx;
											}
										}
									}
								}
							}
						}
					}
					lineIndex++;
				}
			} catch (Exception e) {
				CoreMediator.reportException(e);
			} finally {
				ByteCodec.closeQuietly(proc);
			}
			// The mobile reading is procStats' total getters, and the total reading adds the other
			// sum, counted as 0 while negative; on a read error these are built from whatever was
			// summed before it.
			current.totalRx = (procStats.mobileRxBytes >= 0 ? procStats.mobileRxBytes : 0)
					+ procStats.getTotalRxBytes();
			current.mobileRx = procStats.getTotalRxBytes();
			current.totalTx = (procStats.mobileTxBytes >= 0 ? procStats.mobileTxBytes : 0)
					+ procStats.getTotalTxBytes();
			current.mobileTx = procStats.getTotalTxBytes();
		}
	}
	
	/**
	 * Turns the change in device counters since the stored bases into records on trace 1, then
	 * polls per-UID counters and tethering statistics, and saves preferences about once every
	 * 60000 units of the quaternary counter.
	 */
	private void updateTotals(ArrayList<Integer> oldUids, long time, boolean mobile, int activity) {
		// nothing to do if all tracking is disabled
		if (!trackTotal && !trackMobile && !trackTethering && !trackUid) {
			return;
		}
		// nothing to update without uids or activity
		if (oldUids == null && activity == 0) {
			return;
		}
		// lastSnapshot is reused as scratch space, so its contents only hold the latest reading.
		final CounterReading current = lastSnapshot;
		try {
			readCounters(current);
			
			long totalRxDelta = -1L;
			long mobileRxDelta = -1L;
			long totalTxDelta = -1L;
			long mobileTxDelta = -1L;

			// Example: baseTotalRx 1000 and a current totalRx of 1500 give totalRxDelta 500; with
			// no base the delta stays -1.
			if (baseTotalRx >= 0 && baseTotalTx >= 0) {
				totalRxDelta = current.totalRx - baseTotalRx;
				totalTxDelta = current.totalTx - baseTotalTx;
			}
			if (baseMobileRx > 0 && baseMobileTx > 0) {
				mobileRxDelta = current.mobileRx - baseMobileRx;
				mobileTxDelta = current.mobileTx - baseMobileTx;
			}
			
			// ignore the mobile deltas if they exceed the total deltas by more than 10%
			if ((mobileRxDelta > totalRxDelta * 1.1) || (mobileTxDelta > totalTxDelta * 1.1)) {
				mobileRxDelta = -1;
				mobileTxDelta = -1;
			}
			
			// no valid delta: take the current counters as new base
			if (totalRxDelta < 0 || totalTxDelta < 0) {
				baseTotalRx = current.totalRx;
				baseTotalTx = current.totalTx;
				totalRxDelta = 0;
				totalTxDelta = 0;
			}
			if (mobileRxDelta < 0 || mobileTxDelta < 0) {
				baseMobileRx = current.mobileRx;
				baseMobileTx = current.mobileTx;
				mobileRxDelta = 0;
				mobileTxDelta = 0;
			}
			
			// attribute the deltas to mobile or wifi according to the latest entry of the total trace
			if ((trackTethering || trackUid)) {
				UidTrace mobileTrace = traces.get(1);
				if (mobileTrace != null) {
					boolean isMobile;
					UsageRecord lastEntry = mobileTrace.latestEntry();
					if (lastEntry != null) {
						isMobile = lastEntry.mobile;
					} else {
						isMobile = mobile;
					}
					
					if (isMobile && trackTethering) {
						// The value returned by the trace replaces activity, which decides below
						// whether every UID is polled.
						activity = mobileTrace.updateEntry(time, mobile, mobileRxDelta, mobileTxDelta, sampling, activity);
						baseMobileRx = current.mobileRx;
						baseMobileTx = current.mobileTx;
						mobileRxTotal += mobileRxDelta;
						mobileTxTotal += mobileTxDelta;
					} else if (!isMobile && trackUid) {
						activity = mobileTrace.updateEntry(time, mobile, totalRxDelta, totalTxDelta, sampling, activity);
						wifiRxTotal += totalRxDelta;
						wifiTxTotal += totalTxDelta;
					}
					// Without trace 1 the total base is not advanced, so the next call's delta
					// also covers this interval.
					baseTotalRx = current.totalRx;
					baseTotalTx = current.totalTx;
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(getClass().getSimpleName()).append(": missing for total traffic");
				}
			}
			
			// A caller's list is extended in place; when activity is non-zero every trace key is
			// appended once, with no duplicates.
			ArrayList<Integer> uids;
			if (oldUids == null) {
				uids = new ArrayList<>(traces.size());
			} else {
				uids = oldUids;
			}
			if (activity != 0) { //update all UIDs
				Enumeration<Integer> enumeration = traces.keys();
				while (enumeration.hasMoreElements()) {
					Integer next = enumeration.nextElement();
					if (!uids.contains(next)) {
						uids.add(next);
					}
				}
			}

			updateEntries(time, mobile, activity, uids);

			// Below API 24 the tethering delta goes to the pseudo-UID matching interfaceUid (1→5,
			// 2→7, 3→10, 4→11) and the rest get zero deltas; UID 5 always passes true in the
			// network-flag slot while the others pass mobile.
			final boolean tetheringStatsPerInterfaceDeprecated =
					PlatformRegistry.getSdkVersion() < 24;

			if (tetheringStatsPerInterfaceDeprecated) {
				tetherStats.updateTraffic();
				if (tetherStats.interfaceUid == 1) {
					updateEntry(5, tetherStats.deltaRx, tetherStats.deltaTx, time, true, activity);
				} else {
					updateEntry(5, 0, 0, time, true, activity);
				}
				if (tetherStats.interfaceUid == 2) {
					updateEntry(7, tetherStats.deltaRx, tetherStats.deltaTx, time, mobile, activity);
				} else {
					updateEntry(7, 0, 0, time, mobile, activity);
				}
				if (tetherStats.interfaceUid == 3) {
					updateEntry(10, tetherStats.deltaRx, tetherStats.deltaTx, time, mobile, activity);
				} else {
					updateEntry(10, 0, 0, time, mobile, activity);
				}
				if (tetherStats.interfaceUid == 4) {
					updateEntry(11, tetherStats.deltaRx, tetherStats.deltaTx, time, mobile, activity);
				} else {
					updateEntry(11, 0, 0, time, mobile, activity);
				}
			}
			
			final TraceManager worker = CoreMediator.getWorker();
			if (worker != null) {
				worker.timeSync.sync();
			}
			notifyStats();
			
			final long proxy = SystemInfo.getQuaternaryCounter();
			// Math.abs also triggers a save if the counter value moves backwards by more than
			// 60000.
			if (Math.abs(proxy - lastPurgeTime) > 60L * 1000) {
				lastPurgeTime = proxy;
				savePrefs();
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
			StringBuilder sb = new StringBuilder();
			sb.append("Trace.update: ").append(e.toString());
		}
	}

	/**
	 * Rebuilds the mobile and wifi records of trace 1 that were booked since the last backup, from
	 * the stored totals and counter bases; resetDate must already be set, which attach does before
	 * calling this.
	 */
	private void restorePrefs() {
		UsageRecord mobileEntry = null;
		UsageRecord wifiEntry = null;
		try {
			UidTrace totalTrace = traces.get(1);
			if (totalTrace != null) {
				mobileRxTotal = AppPrefs.getLong("bck.dmr", 0L);
				mobileTxTotal = AppPrefs.getLong("bck.dmt", 0L);
				wifiRxTotal = AppPrefs.getLong("bck.dwr", 0L);
				wifiTxTotal = AppPrefs.getLong("bck.dwt", 0L);

				final long baseRx = AppPrefs.getLong("bck.mr", -1L);
				final long baseTx = AppPrefs.getLong("bck.mt", -1L);
				final long baseTotalRx = AppPrefs.getLong("bck.tr", -1L);
				final long baseTotalTx = AppPrefs.getLong("bck.tt", -1L);

				// Negative stored wifi totals are clamped to 0, and a wifi record is added only if
				// some wifi bytes remain.
				if (wifiRxTotal < 0) {
					wifiRxTotal = 0;
				}
				if (wifiTxTotal < 0) {
					wifiTxTotal = 0;
				}

				if (wifiRxTotal > 0 || wifiTxTotal > 0) {
					wifiEntry = new UsageRecord(resetDate.getTime(), 0, 0, false, false);
					wifiEntry.rxBytes = wifiRxTotal;
					wifiEntry.txBytes = wifiTxTotal;
					wifiEntry.split = true;
				}
				long mobileRxDelta;
				long mobileTxDelta;
				long totalRxDelta;
				long totalTxDelta;
				final CounterReading current = lastSnapshot;
				readCounters(current);

				if (baseRx >= 0 && baseTx >= 0) {
					mobileRxDelta = current.mobileRx - baseRx;
					mobileTxDelta = current.mobileTx - baseTx;
				} else {
					mobileRxDelta = 0;
					mobileTxDelta = 0;
				}
				if (baseTotalRx >= 0 && baseTotalTx >= 0) {
					totalRxDelta = current.totalRx - baseTotalRx;
					totalTxDelta = current.totalTx - baseTotalTx;
				} else {
					totalRxDelta = 0;
					totalTxDelta = 0;
				}

				// fall back to the stored mobile totals if the deltas are smaller than those
				// or exceed the total deltas by more than 10%
				if ((mobileRxDelta + mobileTxDelta < mobileRxTotal + mobileTxTotal) ||
						(mobileRxDelta > totalRxDelta * 1.1) || (mobileTxDelta > totalTxDelta * 1.1)) {
					mobileRxDelta = mobileRxTotal;
					mobileTxDelta = mobileTxTotal;
				}
				
				if (mobileRxDelta < 0) {
					mobileRxDelta = 0;
				}
				if (mobileTxDelta < 0) {
					mobileTxDelta = 0;
				}
				if (mobileRxDelta > 0 || mobileTxDelta > 0) {
					mobileEntry = new UsageRecord(resetDate.getTime(), 0, 0, true, false);
					mobileEntry.rxBytes = mobileRxDelta;
					mobileEntry.txBytes = mobileTxDelta;
					mobileEntry.split = true;
				}
			}
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Could not read prefs: ").append(e.toString());
		}
		// Records are appended after the try block, so whatever was built before an exception is
		// still added; the exception itself is not reported.
		UidTrace totalTrace = traces.get(1);
		if (totalTrace != null) {
			if (wifiEntry != null) {
				totalTrace.addEntry(wifiEntry);
			}
			if (mobileEntry != null) {
				totalTrace.addEntry(mobileEntry);
			}
		}
	}
	
	/**
	 * Parses "uid|rxWifi|txWifi|rxMobile|txMobile#" records as written by savePrefs and adds each
	 * as a one-unit record ending at timeNow, creating the trace if needed.
	 */
	private void restoreApps(long timeNow) {
		final String apps = AppPrefs.getString("bck.dapps", "");
		final String[] stringTRcords = apps.split("#");
		if (stringTRcords != null && stringTRcords.length > 0) {
			for (String current : stringTRcords) {
				if (current != null && current.length() > 0) {
					final String[] values = current.split("\\|");
					// Only records with exactly five fields are used, and Integer.valueOf throws
					// for values outside the int range, so such a record is skipped.
					if (values != null && values.length == 5) {
						try {
							final int uid = Integer.valueOf(values[0]);
							final int rxWifi = Integer.valueOf(values[1]);
							final int txWifi = Integer.valueOf(values[2]);
							final int rxMobile = Integer.valueOf(values[3]);
							final int txMobile = Integer.valueOf(values[4]); 
							UidTrace trace = traces.get(uid);
							if (trace == null) {
								trace = new UidTrace(uid);
								trace.updateNames();
								traces.put(uid, trace);
							}
							// add the stored unreported totals as a new entry
							UsageRecord entry;
							// Wifi bytes win: a record with both wifi and mobile bytes adds only
							// the wifi record. split keeps splitTraffic from rescaling it, and
							// complete stops mergeSlices' backward scan there.
							if (rxWifi > 0 || txWifi > 0) {
								entry = new UsageRecord(timeNow - 1, timeNow, rxWifi, rxWifi, txWifi, txWifi, 3, 1L, 1, true);
								entry.split = true;
								entry.complete = true;
								entry.initialized = false;
								trace.addEntry(entry);
							} else if (rxMobile > 0 || txMobile > 0) {
								entry = new UsageRecord(timeNow - 1, timeNow, rxMobile, rxMobile, txMobile, txMobile, 1, 1L, 1, true);
								entry.split = true;
								entry.complete = true;
								entry.initialized = false;
								trace.addEntry(entry);
							}
						} catch (NumberFormatException e) {
							// ignore
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts over with only the fixed pseudo-UIDs, all with tracked = false. getUsage and
	 * splitTraffic read UID 1 without a null check, so it must be present.
	 */
	private void resetTraces() {
		traces.clear();

		UidTrace trace = new UidTrace(1, "Total Traffic");
		trace.tracked = false;
		traces.put(trace.uid, trace);
		
		trace = new UidTrace(5, "Tethering Traffic (WiFi Hotspot)");
		trace.tracked = false;
		traces.put(trace.uid, trace);

		trace = new UidTrace(7, "Tethering Traffic (USB)");
		trace.tracked = false;
		traces.put(trace.uid, trace);

		trace = new UidTrace(10, "Tethering Traffic (BlueTooth)");
		trace.tracked = false;
		traces.put(trace.uid, trace);

		trace = new UidTrace(11, "Tethering Traffic (Unknown)");
		trace.tracked = false;
		traces.put(trace.uid, trace);
		
		trace = new UidTrace(1013, "Android Media Server");
		trace.tracked = false;
		traces.put(trace.uid, trace);
		
		trace = new UidTrace(1019, "Android DRM Server");
		trace.tracked = false;
		traces.put(trace.uid, trace);
	}

	/**
	 * Stores the running totals and the app snapshot string, replacing bck.dapps with an empty
	 * string when no app has unreported totals; counter bases are written by isReady and resetAll
	 * instead.
	 */
	private void savePrefs() {
		try {
			PreferencesWriter editor = new PreferencesWriter();
			editor.putLong("bck.dmr", mobileRxTotal);
			editor.putLong("bck.dmt", mobileTxTotal);
			editor.putLong("bck.dwr", wifiRxTotal);
			editor.putLong("bck.dwt", wifiTxTotal);
			if (tetherSnapshots != null) {
				StringBuilder prefs = new StringBuilder();
				for (int i = 0; i < tetherSnapshots.size(); i++) {
					final int uid = tetherSnapshots.keyAt(i);
					final Totals t = tetherSnapshots.valueAt(i);
					prefs.append(uid).append("|").append(t.rxWifi).append("|").append(t.txWifi).append("|")
							.append(t.rxMobile).append("|").append(t.txMobile).append("#");
				}
				editor.putString("bck.dapps", prefs.toString());
			}
			editor.apply();
		} catch (Exception e) {
			CoreMediator.reportException(e);
			StringBuilder sb = new StringBuilder();
			sb.append("Update prefs: ").append(e.toString());
		}
	}
	
	private static void notifyStats() {
		final TraceManager worker = CoreMediator.getWorker();
		if (worker != null) {
			worker.loadTraces();
		}
	}
	
	/**
	 * Drops traces for UIDs above 12 that TrafficNames does not know and that have no package
	 * name, but only below 100000, so the temporary UIDs set by onIntent (100000 to 199999)
	 * survive.
	 */
	private void removeUnassigned() {
		final PackageProxy pkg = PlatformRegistry.packages();
		if (pkg == null) {
			return;
		}
		Enumeration<Integer> enumeration = traces.keys();
		while (enumeration.hasMoreElements()) {
			final Integer next = enumeration.nextElement();
			final int uid = next;
			if (uid > 12 && !TrafficNames.isKnownTraffic(uid)) {
				final String app = pkg.getPackageName(next);
				if (app == null && uid < 100000) {
					{
						StringBuilder sb = new StringBuilder();
						sb.append("remove unassigned UID ").append(next);
					}
					traces.remove(next);
				}
			}
		}
	}
	
	/**
	 * Under the lock: prunes and splits the traces, copies each trace, then calls markAllReported
	 * on the original. An exception is swallowed and a partial copy is returned.
	 */
	private Hashtable<Integer, UidTrace> copyTraces() {
		Hashtable<Integer, UidTrace> copy = new Hashtable<>(traces.size());
		lock.lock();
		try {
			removeUnassigned();
			splitTraffic();
			Enumeration<Integer> enumeration = traces.keys();
			while (enumeration.hasMoreElements()) {
				final Integer next = enumeration.nextElement();
				final UidTrace existing = traces.get(next);
				copy.put(next, new UidTrace(existing));
				existing.markAllReported();
			}
		} catch (Exception ignored) {
		} finally {
			lock.unlock();
		}
		return copy;
	}
	
	/**
	 * Merges consecutive split entries of each trace that fall into the same hour and have the same flags.
	 */
	private void mergeSlices() {
		// temp holds the start of current and last the start of previous; swapping them at the end
		// of each step avoids building new calendars.
		Calendar temp = new GregorianCalendar();
		Calendar last = new GregorianCalendar();
		
		Enumeration<Integer> enumeration = traces.keys();
		while (enumeration.hasMoreElements()) {
			final Integer next = enumeration.nextElement();

			final UidTrace trace = traces.get(next);
			if (trace == null) {
				continue;
			}

			final List<UsageRecord> entries = trace.entries;
			final int count = entries != null
					? entries.size()
					: 0;

			if (entries == null || count < 2) {
				continue;
			}

			UsageRecord current = entries.get(count - 1);
			// The scan runs backwards from the last record and only when that record is not
			// complete; it stops at the first previous record that is complete.
			if (!current.complete) {
				temp.setTimeInMillis(current.startTime);
				int i = entries.size() - 2;
				while (i >= 0) {
					final UsageRecord previous = entries.get(i);

					last.setTimeInMillis(previous.startTime);

					if (previous.split && current.split) {
						final boolean equalKey = previous.roaming == current.roaming
								&& previous.mobile == current.mobile;
						// Example: records starting 10:05 and 10:40 merge; starts at 10:50 and
						// 11:10 are under an hour apart but fall in different hours, so current is
						// marked complete instead.
						if (equalKey && 
								(Math.abs(temp.getTimeInMillis() - last.getTimeInMillis()) < 60 * 60 * 1000) && temp.get(Calendar.HOUR_OF_DAY) == last.get(Calendar.HOUR_OF_DAY)) {
							previous.endTime = current.endTime;
							previous.rxBytes += current.rxBytes;
							previous.txBytes += current.txBytes;
							previous.rxAtSplit += current.rxAtSplit;
							previous.txAtSplit += current.txAtSplit;
							previous.rxLimit = current.rxLimit;
							previous.txLimit = current.txLimit;
							previous.duration += current.duration;
							previous.foreground = current.foreground;

							// previous.endTime already equals current.endTime here, so the first
							// branch applies only when current ends where it starts; kind then
							// grows by current.kind - 1, otherwise by current.kind.
							if (previous.endTime == current.startTime && current.kind > 0) {
								previous.kind += (current.kind - 1);
							} else if (previous.endTime != current.startTime) {
								previous.kind += current.kind;
							}
							if (count > i + 1) {
								entries.remove(i + 1);
							}
						} else {
							current.complete = true;
						}
					}
					if (previous.complete) {
						break;
					}
					i--;
					current = previous;
					Calendar swap = temp;
					temp = last;
					last = swap;
				}
			}
		}
	}

	@Override
	public final com.tm.trace.TrafficSnapshot getUsage(Calendar date) {
		// Reads trace 1 directly, so it depends on resetTraces or attach having created it.
		return traces.get(1).totalsForDay(date);
	}

	@Override
	public final void start() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		long marker = 0L;
		try {
			splitTraffic();
			marker = SystemInfo.getQuaternaryCounter();
			final TrafficCounter totalCounter = new TrafficCounter(3, true, false);
			removeUnassigned();
			final int capacity = traces.size();
			visibleAggregates = new ArrayList<>(capacity);
			aggregateLabels = new ArrayList<>(capacity);
			TrafficCounter mobile = null;
			TrafficCounter tetheringWifi = null;
			TrafficCounter tetheringUsb = null;
			TrafficCounter tetheringBT = null;
			TrafficCounter tetheringUnknown = null;
			Enumeration<Integer> enumeration = traces.keys();
			while (enumeration.hasMoreElements()) {
				final Integer next = enumeration.nextElement();
				final UidTrace trace = traces.get(next);
				if (!trace.tracked && trace.hasUsage()) {
					TrafficCounter aggregate;
					if (period == Period.Day) {
						aggregate = trace.todaySummary();
					} else {
						aggregate = trace.summaryForCycle(granularity);
					}
					// UIDs of 12 and above are summed as app traffic, while pseudo-UIDs 1, 5, 7,
					// 10 and 11 are kept aside for the system calculation; their own aggregates
					// are still listed.
					if (trace.uid >= 12) {
						totalCounter.addCounter(aggregate);
					} else {
						if (trace.uid == 1) {
							mobile = aggregate;
						} else if (trace.uid == 5) {
							tetheringWifi = aggregate;
						} else if (trace.uid == 7) {
							tetheringUsb = aggregate;
						} else if (trace.uid == 10) {
							tetheringBT = aggregate;
						} else if (trace.uid == 11) {
							tetheringUnknown = aggregate;
						}
					}
					visibleAggregates.add(aggregate);
					final String packageName = PlatformRegistry
							.packages().getPackageName(aggregate.uid);

					aggregateLabels.add(packageName != null
							? packageName
							: "Package name unknown");
				}
			}
			// Example: a total of 1000 bytes, apps 700 and hotspot 200 leave 100 bytes of system
			// traffic; clampNegatives is applied after all subtractions.
			if (mobile != null) {
				final TrafficCounter system = new TrafficCounter(6, false, false);
				system.copyFrom(mobile);
				// system traffic: total traffic minus apps and tethering
				system.subtract(totalCounter);
				if (tetheringWifi != null) {
					system.subtract(tetheringWifi);
				}
				if (tetheringUsb != null) {
					system.subtract(tetheringUsb);
				}
				if (tetheringUnknown != null) {
					system.subtract(tetheringUnknown);
				}
				if (tetheringBT != null) {
					system.subtract(tetheringBT);
				}

				system.clampNegatives();

				visibleAggregates.add(system);
				final String name = TrafficNames.getTrafficName(
						"System Traffic", system.uid);
				aggregateLabels.add(name != null ? name : "Package name unknown");
			}
		} catch (Exception t) {
			CoreMediator.reportException(t);
		} finally {
			lock.unlock();
		}
		{
			final long proxy = SystemInfo.getQuaternaryCounter();
			final long delta = proxy - marker;
			{
				StringBuilder sb = new StringBuilder();
				sb.append("### stop aggregating trace entries for view: ").append(delta).append(" ms ###");
			}
		}
	}

	@Override
	public final void update(int dt, boolean local) {
		lastBackupDurationTx = dt;
		if (local) {
			dbCountMain++;
		} else {
			dbCountOther++;
		}
	}

	@Override
	public final void onIntent(Intent intent) {
		try {
			if (!uidFilterEnabled) {
				return;
			}

			if (!intent.hasExtra("android.intent.extra.UID")) {
				return;
			}
			
			final int uid = intent.getIntExtra("android.intent.extra.UID", -1);
			// UIDs below 10000, the first application UID on Android, are ignored.
			if (uid < 10000) {
				return;
			}
			
			try {
				lock.lock();
				if (uidFilterEnabled) {
					// Picks a random UID in 100000 to 199999, moves the matching trace and its
					// three database tables to it in one transaction, then rebuilds the view
					// lists. The Hashtable key stays the old UID; only the trace object's uid
					// changes.
					int next = (int) (Math.random() * 100000.0) + 100000;
					for (UidTrace trace : traces.values()) {
						if (trace.uid == uid) {
							// change to temporary traffic UID
							trace.uid = next;
							trace.enabled = true;
							final TrafficDatabase db = CoreMediator.instance.cellTracker;

							try {
								db.database.beginTransaction();
								db.updateTraceAggregationsUid.bindLong(1, next);
								db.updateTraceAggregationsUid.bindLong(2, uid);
								db.updateTraceAggregationsUid.execute();
								db.updateTraceEntriesUid.bindLong(1, next);
								db.updateTraceEntriesUid.bindLong(2, uid);
								db.updateTraceEntriesUid.execute();
								db.updateTraceUid.bindLong(1, next);
								db.updateTraceUid.bindLong(2, uid);
								db.updateTraceUid.execute();
								db.database.setTransactionSuccessful();
							} catch (Exception e) {
								CoreMediator.reportException(e);
							} finally {
								db.database.endTransaction();
							}
							start();
							break;
						}
					}
				}
			} catch (Exception t) {
				CoreMediator.reportException(t);
			} finally {
				lock.unlock();
			}
		} catch (Exception t) {
			CoreMediator.reportException(t);
		}
	}

	@Override
	public final void serialize(TrafficDatabase db) throws Exception {
		final Hashtable<Integer, UidTrace> copy = tracesSnapshot;
		db.saveTraces(copy);
	}

	@Override
	public final void appendReport(StringBuilder sb) {
		if (sb == null) {
			return;
		}

		lock.lock();
		try {
			final long marker = SystemInfo.getQuaternaryCounter();
			removeUnassigned();
			splitTraffic();
			final PackageProxy reader = PlatformRegistry.packages();
			
			// build trace portion
			StringBuilder pkgSummary = new StringBuilder();
			Collection<UidTrace> values = traces.values();
			for (UidTrace trace : values) {
				trace.appendTrace(pkgSummary, granularity, reader);
			}
			if (pkgSummary.length() > 0) {
				sb.append("AppData{v{3}");
				if (traces != null) {
					sb.append("UIDs{").append(traces.size()).append("}");
				}
				if (visibleAggregates != null) {
					sb.append("UIDsVis{").append(visibleAggregates.size()).append("}");
				}
				sb.append("UIDsReg{").append(registeredUids).append("}");

				sb.append("dtDBbck{").append(DateUtil.formatDate(lastBackupDate)).append("}");
				sb.append("dtDBrst{").append(DateUtil.formatDate(resetDate)).append("}");

				sb.append("dlDBbck{").append(lastBackupDuration).append("}");
				sb.append("dlDBbckT{").append(lastBackupDurationTx).append("}");
				sb.append("dlDBrst{").append(lastRestoreDuration).append("}");

				sb.append("DBstats{").append(dbCountMain).append("#").append(dbCountOther)
						.append("#").append(successfulUpdates).append("#")
						.append(failedUpdates).append("}");
				
				dbCountOther = 0;
				dbCountMain = 0;
				failedUpdates = 0;
				successfulUpdates = 0;
				lastBackupDuration = -1;
				lastBackupDurationTx = -1;
				lastRestoreDuration = -1L;
				
				sb.append(pkgSummary.toString());
				final long proxy = SystemInfo.getQuaternaryCounter();
				sb.append("dl{").append(proxy - marker).append("}");
				if (tetherStats != null) {
					sb.append("tif{").append(tetherStats.joinKnownInterfaces()).append("}");
				}
				sb.append("}");
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
			// On failure the block is closed and an exception{message} part is appended, so the
			// outer brace structure stays balanced.
			sb.append("}exception{");
			sb.append(e.getMessage());
			sb.append("}");
		} finally {
			lock.unlock();
		}
	}

	@Override
	public final void markForeground(ArrayList<Integer> oldUids, long time, boolean mobile) {
		lock.lock();
		try {
			if (oldUids != null) {
				registeredUids = oldUids.size();
			}
			updateTotals(oldUids, time, mobile, 0);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public final void setCollecting(boolean flag) {
		this.sampling = flag;
	}

	@Override
	public final void resetAll() {
		lock.lock();
		try {
			mobileRxTotal = 0;
			mobileTxTotal = 0;
			wifiRxTotal = 0;
			wifiTxTotal = 0;
			baseMobileTx = -1;
			baseMobileRx = -1;
			try {
				PreferencesWriter editor = new PreferencesWriter();
				editor.putLong("bck.mr", baseMobileRx);
				editor.putLong("bck.mt", baseMobileTx);
				editor.putLong("bck.tr", -1L);
				editor.putLong("bck.tt", -1L);

				editor.putLong("bck.dmr", mobileRxTotal);
				editor.putLong("bck.dmt", mobileTxTotal);
				editor.putLong("bck.dwr", wifiRxTotal);
				editor.putLong("bck.dwt", wifiTxTotal);

				editor.apply();
			} catch (Exception e) {
				CoreMediator.reportException(e);
			}
			resetTraces();
			notifyStats();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public final void attach(TrafficDatabase db) {
		final long proxy = SystemInfo.getPrimaryCounter();
		final long marker = SystemInfo.getSecondaryCounter();
		resetDate = SystemInfo.getCounterDate();
		lock.lock();
		boolean success = false;
		try {
			resetTraces();
			final int count = db.getTraceCount();
			for (int i = 0; i < count; i++) {
				UidTrace trace = new UidTrace();
				final int index = i + 1;
				// Database traces are read by 1-based index, and the UID each one returns becomes
				// its key, replacing any pseudo-UID trace that resetTraces created with the same
				// UID.
				final int uid = trace.loadFromDatabase(db, index);
				traces.put(uid, trace);
			}

			restorePrefs();
			restoreApps(proxy);

			updateAll(SystemInfo.getPrimaryCounter(), NetworkUtil.isMobileNetwork(false), 16);
			notifyStats();

			success = true;
		} catch (Exception t) {
			CoreMediator.reportException(t);
		} finally {
			lock.unlock();
		}
		
		if (success) {
			successfulUpdates++;
		} else {
			failedUpdates++;
		}
		
		final long closing = SystemInfo.getSecondaryCounter();
		final long duration = closing - marker;
		// The secondary-counter difference is divided by 10^6 and truncated to int.
		lastRestoreDuration = (int) (duration / 1E06);
	}

	@Override
	public final void noOp() {
	}

	@Override
	public final long getRxBytes() {
		return wifiRxTotal;
	}

	@Override
	public final boolean isReady() {
		lastBackupDate = SystemInfo.getCounterDate();
		tracesSnapshot = copyTraces();
		mobileRxTotal = 0;
		mobileTxTotal = 0;
		wifiRxTotal = 0;
		wifiTxTotal = 0;
		try {
			PreferencesWriter editor = new PreferencesWriter();
			if (baseMobileRx > 0) {
				editor.putLong("bck.mr", baseMobileRx);
			}
			if (baseMobileTx > 0) {
				editor.putLong("bck.mt", baseMobileTx);
			}
			if (baseTotalRx > 0) {
				editor.putLong("bck.tr", baseTotalRx);
			}
			if (baseTotalTx > 0) {
				editor.putLong("bck.tt", baseTotalTx);
			}
			editor.putLong("bck.dmr", mobileRxTotal);
			editor.putLong("bck.dmt", mobileTxTotal);

			editor.putLong("bck.dwr", wifiRxTotal);
			editor.putLong("bck.dwt", wifiTxTotal);
			editor.apply();
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return true;
	}

	@Override
	public final void flush() {
		tracesSnapshot.clear();
	}

	@Override
	public final long getTxBytes() {
		return wifiTxTotal;
	}

	@Override
	public final String getVersionName() {
		return "RO.DataTrace";
	}

	/**
	 * Runs start first so the view lists match the returned traces.
	 */
	public final List<UidTrace> getEntries() {
		start();
		return new ArrayList<>(traces.values());
	}
	
	/**
	 * Shares each unsplit record of trace 1 (except its last) among the unsplit app and tethering
	 * records that start inside its span, after first polling every trace with activity 2.
	 */
	final void splitTraffic() {
		UidTrace mobileTrace = traces.get(1);
		updateAll(SystemInfo.getPrimaryCounter(), NetworkUtil.isMobileNetwork(false), 2);
		
		PriorityQueue<UsageRecord> rx = new PriorityQueue<>(10, new UsageComparator(1));
		PriorityQueue<UsageRecord> tx = new PriorityQueue<>(10, new UsageComparator(2));
		
		long mobileRx;
		long mobileTx;
		List<UsageRecord> entries = mobileTrace.entries;
		for (int i = 0; i < entries.size() - 1; i++) {
			final UsageRecord entry = entries.get(i);
			if (!entry.split) {
				long appRx = 0;
				long appTx = 0;
				Enumeration<Integer> enumeration = traces.keys();
				while (enumeration.hasMoreElements()) {
					final Integer next = enumeration.nextElement();
					final int uid = next;
					// UIDs below 12 other than tethering are not shared out; for UID 2 its unsplit
					// records that start before this record ends are only marked split.
					if (uid < 12 && uid != 5 && uid != 7 && uid != 10 && uid != 11) {
						if (uid == 2) {
							final List<UsageRecord> tempVectorBluetooth = traces.get(next).entries;
							for (UsageRecord total : tempVectorBluetooth) {
								if (!total.split && total.startTime < entry.endTime) {
									total.split = true;
								}
							}
						}
						continue;
					}
					final List<UsageRecord> tempVector = traces.get(next).entries;
					for (UsageRecord current : tempVector) {
						if (!current.split) {
							if (current.startTime < entry.startTime || current.startTime >= entry.endTime) {
								continue;
							}
							rx.add(current);
							tx.add(current);
							appTx += current.getTx();
							appRx += current.getRx();
						}
					}
				}
				entry.split = true;
				mobileRx = entry.getRx();
				mobileTx = entry.getTx();
				long appliedRx = 0;
				long appliedTx = 0;
				long splitRx = mobileRx / 2;
				long splitTx = mobileTx / 2;
				// When apps sum to more than the total, records are applied in queue order until
				// one would pass half the total; the rest get scaleRx. Example: total 1000, apps
				// 1500, first record 300 is applied, then the next gets (1500-300)/(1000-300) ≈
				// 1.71.
				final boolean rxCheck = appRx > mobileRx;
				while (rx.size() > 0) {
					UsageRecord tempTotal = rx.poll();
					if (rxCheck && appliedRx + tempTotal.getRx() > splitRx) {
						final double scale = (double) (appRx - appliedRx) / (double) (mobileRx - appliedRx);
						tempTotal.scaleRx(scale);
					} else {
						appliedRx += tempTotal.getRx();
					}
					tempTotal.split = true;
				}
				// The transmit pass uses the same scheme, but its check only needs appTx to be
				// positive rather than larger than the total.
				final boolean txCheck = appTx > 0;
				while (tx.size() > 0) {
					UsageRecord tempTotal = tx.poll();
					if (txCheck && appliedTx + tempTotal.getTx() > splitTx) {
						final double factor = (double) (appTx - appliedTx) / (double) (mobileTx - appliedTx);
						tempTotal.scaleTx(factor);
					} else {
						appliedTx += tempTotal.getTx();
					}
					tempTotal.split = true;
				}
				rx.clear();
				tx.clear();
			}
		}
		// Every record visited above is now marked split, so mergeSlices can join neighbours that
		// fall in the same hour.
		mergeSlices();
	}
}
