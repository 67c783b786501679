/*
 * Keeps per-day traffic counters in entries, keyed by calendar day of year, and persists them as a
 * PersistTask. recordDailyTotals asks the UsageTracker for today and yesterday, and each store
 * prunes days outside a window around the current counter time. sumRange adds up the stored days
 * between two timestamps. isReady refreshes entries and deep-copies them into staged, serialize
 * writes staged into the TotalTraffic table, and flush empties staged. The single calendar field
 * is reused by pruning, summing and recording.
 */
package com.tm.trace.model;

import com.tm.config.CoreMediator;
import com.tm.db.DailyBuckets;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.trace.TrafficSnapshot;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Caches daily traffic totals keyed by day of year.
 */
public final class DailyTrafficCache implements PersistTask {

	private final UsageTracker source;

	/**
	 * Scratch calendar; each use sets its time before reading it.
	 */
	private final Calendar calendar = new GregorianCalendar();

	/**
	 * Day numbers wrap at the year end, so day 5 may come after day 360 in time.
	 */
	public final ConcurrentSkipListMap<Integer, TrafficSnapshot> entries =
            new ConcurrentSkipListMap<>();

	/**
	 * Copy taken by isReady; serialize reads only this, never entries.
	 */
	private TreeMap<Integer, TrafficSnapshot> staged = new TreeMap<>();

	public DailyTrafficCache(UsageTracker source) {
		this.source = source;
	}

	/**
	 * Replaces any value already stored for the day, then prunes, so each store also trims days
	 * outside the window.
	 */
	private void storeEntry(Integer key, long rx, long tx, long rxPackets, long txPackets) {
		TrafficSnapshot value = new TrafficSnapshot();
		value.rxBytes = rx;
		value.txBytes = tx;
		value.rxPackets = rxPackets;
		value.txPackets = txPackets;
		entries.put(key, value);
		pruneEntries();
	}

	// Keeps only the days from 60 days ago up to 30 days ahead
	private void pruneEntries() {
        calendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
	    calendar.add(Calendar.DAY_OF_YEAR, -60);
	    int before = calendar.get(Calendar.DAY_OF_YEAR);
	    calendar.add(Calendar.DAY_OF_YEAR, 90);
	    int after = calendar.get(Calendar.DAY_OF_YEAR);
	    Set<Integer> prune = new HashSet<>();
	    // On day 200, before is 140 and after is 230, so keys below 140 and from 230 up go. Near
	    // the year edge the window wraps: on day 30 of a non-leap year, before is 335 and after is
	    // 60, so only keys 60 to 334 go.
	    if (before > 0 && after > before) {
	        prune.addAll(entries.headMap(before).keySet());
	        prune.addAll(entries.tailMap(after).keySet());
	    } else {
	        prune.addAll(entries.subMap(after, before).keySet());
	    }
	    for (Integer day : prune) {
	        entries.remove(day);
	    }
	}

	public final TrafficSnapshot sumRange(long from, long to) {

		TrafficSnapshot summary = new TrafficSnapshot();
		ConcurrentSkipListMap<Integer, TrafficSnapshot> map = entries;
		final Set<Integer> keys;
		final Calendar date = calendar;
		date.setTimeInMillis(from);
		int fromDay = date.get(Calendar.DAY_OF_YEAR);
		date.setTimeInMillis(to);
		int toDay = date.get(Calendar.DAY_OF_YEAR);
		// From day 360 to day 5 crosses the year end, so keys from 360 up and up to 5 are taken;
		// the toDay + 1 bounds make toDay inclusive.
		if (fromDay <= toDay) {
			keys = map.subMap(fromDay, toDay + 1).keySet();
		} else {
			keys = new HashSet<>();
			keys.addAll(map.headMap(toDay + 1).keySet());
			keys.addAll(map.tailMap(fromDay).keySet());
		}
		if (keys != null) {
			for (Integer key : keys) {
				summary.accumulate(entries.get(key));
			}
		}
		return summary;
	}

	public final synchronized void recordDailyTotals() {
	    // Update now
        calendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
        TrafficSnapshot value = source.getUsage(calendar);
        storeEntry(calendar.get(Calendar.DAY_OF_YEAR), value.rxBytes,
                value.txBytes, value.rxPackets, value.txPackets);

        // Get yesterday
        calendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
        // The reset above is needed because storeEntry's pruning leaves the shared calendar 30
        // days ahead.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        value = source.getUsage(calendar);

        storeEntry(calendar.get(Calendar.DAY_OF_YEAR), value.rxBytes,
	            value.txBytes, value.rxPackets, value.txPackets);
	}

	@Override
    public final void serialize(final TrafficDatabase db) {
		final TreeMap<Integer, TrafficSnapshot> template = staged;
		if (template == null) {
		    return;
		}
		try {
		    db.database.beginTransaction();
			try {
				// Rows of type 1 are deleted and the whole staged map rewritten, so days pruned
				// since the last run also leave the table.
				db.database.delete("TotalTraffic", "iType = 1", null);
				for (Map.Entry<Integer, TrafficSnapshot> ent : template.entrySet()) {
					TrafficSnapshot snapshot = ent.getValue();
					// Column 1 holds the day as text, 2 to 5 the byte and packet counters, 6 the
					// type 1 the delete matches.
					db.insertTotalTraffic.bindString(1,
							ent.getKey().toString());
					db.insertTotalTraffic.bindLong(2,
							(snapshot.rxBytes));
					db.insertTotalTraffic.bindLong(3,
							(snapshot.txBytes));
					db.insertTotalTraffic.bindLong(4,
							(snapshot.rxPackets));
					db.insertTotalTraffic.bindLong(5,
							(snapshot.txPackets));
					db.insertTotalTraffic.bindLong(6, 1L);
					db.insertTotalTraffic.execute();
				}
				db.database.setTransactionSuccessful();
			} catch (Exception e) {
				// error in the sql
                CoreMediator.reportException(e);
			} finally {
                // On error setTransactionSuccessful is never reached, so the transaction ends
                // without being marked successful.
                db.database.endTransaction();
			}

		} catch (Exception e) {
			// Transaction start failed
            CoreMediator.reportException(e);
		}
	}

	final TreeMap<Long, TrafficSnapshot> subMapByTime(long fromTime, long toTime) {
		return DailyBuckets.dailyBuckets(entries, fromTime, toTime);
	}

	@Override
	public final boolean isReady() {
		// Refreshing first puts today and yesterday, as of this call, into the copy.
		recordDailyTotals();
		staged.clear();
	    // New snapshots per day keep later updates to entries out of what serialize writes.
	    synchronized(entries) {
            for (Integer key : entries.keySet()) {
                TrafficSnapshot value = new TrafficSnapshot();
                value.copyFrom(entries.get(key));
                staged.put(key, value);
            }
        }
		return true;
	}

	@Override
	public final void flush() {
		// A serialize after this deletes the type 1 rows and inserts none.
		staged.clear();
	}

	@Override
	public final String getVersionName() {
		return "RO.TotalTraffic";
	}
}
