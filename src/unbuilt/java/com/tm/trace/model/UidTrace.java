/*
 * Keeps the traffic history of one UID. It holds a list of UsageRecord entries, which updateEntry
 * extends or splits on each measurement. appendTrace writes due entries into a report string hour
 * by hour and archives each one as it goes. archiveEntry folds an entry into daily totals, kept in
 * separate roaming and non-roaming tables, and into monthly totals keyed by billing cycle.
 * saveToDatabase and loadFromDatabase persist the same state in the TraceEntries and
 * TraceAggregations tables. The summary methods combine live entries with these aggregates. Every
 * pass over the entries holds the list's own lock.
 */
package com.tm.trace.model;

import android.content.pm.PackageManager;
import android.database.Cursor;

import com.tm.db.ByteCodec;
import com.tm.db.TrafficDatabase;
import com.tm.db.TrafficNames;
import com.tm.device.SystemInfo;
import com.tm.message.ReportBuilder;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PackageProxy;
import com.tm.trace.TrafficSnapshot;
import com.tm.trace.packages.PackageInfos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Collects the part of the traffic statistics, that is transferred in trace
 * reports. Additionally stores event information required for trigger detection
 * for each application.
 */
public final class UidTrace {
	/**
	 * Formats the day header written as "day{...}" in appendTrace, always with US digits
	 * regardless of the device locale.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

	/**
	 * Available after creation/deserialization
	 */
	int uid;
	/**
	 * Set by updateNames, by the (uid, name) constructor, or by db.loadTrace. tracked and enabled
	 * are only passed on to each TrafficCounter built here.
	 */
	public String appName;
	public String packageName;
	public boolean tracked;
	public boolean named;
	public boolean labeled;
	public boolean enabled;

	/**
	 * Filled by {@link #updateEntry(long, boolean, long, long, boolean, int)},
	 * {@link #addEntry(UsageRecord)} and on deserialization
	 */
	final List<UsageRecord> entries;

	/**
	 * Filled when entries are archived or on deserialization
	 */
	private final Hashtable<Integer, TrafficStats2> dailyFlaggedTotals;

	/**
	 * Filled when entries are archived or on deserialization
	 */
	private final Hashtable<Integer, TrafficStats2> dailyPlainTotals;

	/**
	 * Filled when entries are archived or on deserialization
	 */
	private final Hashtable<Integer, TrafficStats2> monthlyTotals;

	/**
	 * Starts with small capacities. entries is a synchronizedList, so any iteration over it must
	 * hold synchronized(entries), as every loop in this class does.
	 */
	UidTrace() {
		entries = Collections.synchronizedList(new ArrayList<UsageRecord>(10));
		dailyFlaggedTotals = new Hashtable<>(3);
		dailyPlainTotals = new Hashtable<>(3);
		monthlyTotals = new Hashtable<>(2);

		appName = "";
		packageName = "";
		tracked = false;
		named = false;
		labeled = false;
		enabled = false;
	}

	UidTrace(final int uid) {
		this();
		this.uid = uid;
	}


	/**
	 * The single name fills both appName and packageName until updateNames resolves real values.
	 */
	UidTrace(final int uid, final String name) {
		this(uid);
		appName = name;
		packageName = name;
	}

	/**
	 * Builds a copy that does not share records with other: each UsageRecord is rebuilt field by
	 * field, and each aggregate stores the clone() result instead of the original object.
	 */
	UidTrace(final UidTrace other) {
		entries = Collections.synchronizedList(new ArrayList<UsageRecord>(other.entries.size()));
		// The synchronized list does not lock its iterator, so other's lock is held for the whole
		// copy.
		synchronized(other.entries) {
			for (final UsageRecord entry : other.entries) {
				final UsageRecord n = new UsageRecord();
				n.rxBytes = entry.rxBytes;
				n.txBytes = entry.txBytes;
				n.roaming = entry.roaming;
				n.split = entry.split;
				n.background = entry.background;
				n.complete = entry.complete;
				n.foreground = entry.foreground;
				n.rxAtSplit = entry.rxAtSplit;
				n.startTime = entry.startTime;
				n.endTime = entry.endTime;
				n.rxLimit = entry.rxLimit;
				n.txLimit = entry.txLimit;
				n.kind = entry.kind;
				n.txAtSplit = entry.txAtSplit;
				n.duration = entry.duration;
				n.initialized = entry.initialized;

				entries.add(n);
			}
		}

		dailyFlaggedTotals = new Hashtable<>(other.dailyFlaggedTotals.size());
		Enumeration<Integer> i = other.dailyFlaggedTotals.keys();
		while (i.hasMoreElements()) {
			final Integer id = i.nextElement();
			dailyFlaggedTotals.put(id, (TrafficStats2) other.dailyFlaggedTotals.get(id).clone());
		}

		dailyPlainTotals = new Hashtable<>(other.dailyPlainTotals.size());
		i = other.dailyPlainTotals.keys();
		while (i.hasMoreElements()) {
			final Integer id = i.nextElement();
			dailyPlainTotals.put(id, (TrafficStats2) other.dailyPlainTotals.get(id).clone());
		}

		monthlyTotals = new Hashtable<>(other.monthlyTotals.size());
		i = other.monthlyTotals.keys();
		while (i.hasMoreElements()) {
			final Integer id = i.nextElement();
			monthlyTotals.put(id, (TrafficStats2) other.monthlyTotals.get(id).clone());
		}

		tracked = other.tracked;
		packageName = other.packageName;
		named = other.named;
		appName = other.appName;
		uid = other.uid;
	}

	/**
	 * Adds an old entry to the daily and monthly aggregations and removes it.
	 *
	 * @param idx
	 *            the index of the old entry
	 * @param cycleTime
	 *            the day of month the cycle starts on
	 */
	private void archiveEntry(final int idx, final int cycleTime) {
		final GregorianCalendar c = new GregorianCalendar();

		new StringBuilder("removeEntry: UID=").append(uid).append(", idx: ").append(idx).append(", size: ").append(entries.size());
		// An out-of-range index returns at once and removes nothing.
		if ((idx < 0) || (idx >= entries.size())) {
			return;
		}
		try {
			final UsageRecord entry = entries.get(idx);
			// Entries without traffic skip aggregation and are only removed below.
			if (entry.hasTraffic()) {
				// The day key comes from the calendar filled from the entry. The month key is then
				// recomputed from startTime and moved back one month when the day precedes
				// cycleTime. Example: with cycleTime 15, an entry starting 10 April 2024 falls in
				// the March cycle, so its monthKey is 124*100+2 = 12402.
				final GregorianCalendar entryDate = entry.fillCalendar(c);
				final Integer dateKey = dateKey(entryDate);
				entryDate.setTimeInMillis(entry.startTime);
				if (entryDate.get(GregorianCalendar.DAY_OF_MONTH) < cycleTime) {
					entryDate.add(GregorianCalendar.MONTH, -1);
				}
				final Integer monthKey = monthKey(entryDate);
				TrafficStats2 daily;
				// Roaming entries go to the flagged daily table and the rest to the plain one. A
				// day with no stored total yet gets a fresh TrafficStats2.
				if (entry.roaming && dailyFlaggedTotals.containsKey(dateKey)) {
					daily = dailyFlaggedTotals.get(dateKey);
				} else if (!entry.roaming && dailyPlainTotals.containsKey(dateKey)) {
					daily = dailyPlainTotals.get(dateKey);
				} else {
					daily = new TrafficStats2();
				}
				final TrafficStats2 monthly;
				if (monthlyTotals.containsKey(monthKey)) {
					monthly = monthlyTotals.get(monthKey);
				} else {
					monthly = new TrafficStats2();
				}
				long rx = 0;
				long tx = 0;
				// Only split entries contribute byte counts. Unsplit ones still call add, but with
				// zeros.
				if (entry.split) {
					rx = entry.getRx();
					tx = entry.getTx();
				}

				daily.add(rx, tx, entry.background);
				monthly.add(rx, tx, entry.background);
				// Writing the object back is needed when it was newly created. For an existing key
				// it re-stores the same object.
				if (entry.roaming) {
					dailyFlaggedTotals.put(dateKey, daily);
				} else {
					dailyPlainTotals.put(dateKey, daily);
				}
				monthlyTotals.put(monthKey, monthly);
			}
		}
		catch (Exception e) {
		}
		// The removal runs even when aggregation threw, so the entry is dropped either way.
		// Callers iterate backwards, so the removal does not shift entries they have not visited
		// yet.
		try {
			entries.remove(idx);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Insert an aggregation entry.
	 *
	 * @param db
	 *            the database
	 * @param aggregationType
	 *            0 - daily, 1 - daily flagged, 2 - monthly
	 * @param timeIndex
	 *            the time index
	 * @param traffic
	 *            the aggregated traffic data
	 */
	private void writeAggregate(final TrafficDatabase db, final int aggregationType, final int timeIndex, final TrafficStats2 traffic) {
		// Reuses one prepared statement for every row. The type codes 0 (plain daily), 1 (flagged
		// daily) and 2 (monthly) match the switch in loadFromDatabase.
		db.insertTraceAggregation.bindString(1, Integer.toString(uid));
		db.insertTraceAggregation.bindLong(2, aggregationType);
		db.insertTraceAggregation.bindLong(3, timeIndex);
		db.insertTraceAggregation.bindLong(4, traffic.mobileRx);
		db.insertTraceAggregation.bindLong(5, traffic.mobileTx);
		db.insertTraceAggregation.bindLong(6, traffic.wifiRx);
		db.insertTraceAggregation.bindLong(7, traffic.wifiTx);
		db.insertTraceAggregation.executeInsert();
	}

	/**
	 * The month is zero-based. Example: 15 March 2024 gives 124*10000 + 2*100 + 15 = 1240215. Keys
	 * grow with the date, so plain integer comparison orders days.
	 */
	private static int dateKey(final Calendar c) {
		return ((yearIndex(c) * 10000) + (c.get(GregorianCalendar.MONTH) * 100) + c.get(GregorianCalendar.DAY_OF_MONTH));
	}

	/**
	 * Example: March 2024 gives 124*100 + 2 = 12402.
	 */
	private static int monthKey(final Calendar c) {
		return ((yearIndex(c) * 100) + c.get(GregorianCalendar.MONTH));
	}

	/**
	 * Years before 1900 collapse to index 0.
	 */
	private static int yearIndex(final Calendar c) {
		final int year = c.get(GregorianCalendar.YEAR);
		return year < 1900 ? 0 : year - 1900;
	}

	/**
	 * Drops daily totals at or before 31 days ago, and monthly totals at or before the month that
	 * began 186 days ago, measured from SystemInfo.getCounterDate. Example: on 20 May 2024 the
	 * daily cutoff is 19 April (key 1240319), and the monthly cutoff is November 2023 (key 12310),
	 * so that month and earlier ones are removed.
	 */
	private void pruneOldAggregates() {
		final long now = SystemInfo.getCounterDate().getTime();
		final Calendar cd = new GregorianCalendar();
		final Calendar cm = new GregorianCalendar();
		cd.setTime(new Date(now - (31L * 1000 * 60 * 60 * 24)));
		cm.setTime(new Date(now - (31L * 1000 * 60 * 60 * 24 * 6)));
		final int kd = dateKey(cd);
		final int km = monthKey(cm);
		Integer i;
		final Enumeration<Integer> efd = dailyFlaggedTotals.keys();
		while (efd.hasMoreElements()) {
			i = efd.nextElement();
			if (i.intValue() <= kd) {
				dailyFlaggedTotals.remove(i);
			}
		}
		final Enumeration<Integer> efp = dailyPlainTotals.keys();
		while (efp.hasMoreElements()) {
			i = efp.nextElement();
			if (i.intValue() <= kd) {
				dailyPlainTotals.remove(i);
			}
		}
		final Enumeration<Integer> efm = monthlyTotals.keys();
		while (efm.hasMoreElements()) {
			i = efm.nextElement();
			if (i.intValue() <= km) {
				monthlyTotals.remove(i);
			}
		}
	}

	/**
	 * Retrieves the trace from the database.
	 *
	 * @param db
	 *            the database
	 * @param traceUid
	 *            the uid to read the data for
	 * @return the UID
	 */
	final int loadFromDatabase(final TrafficDatabase db, final int traceUid) {
		// db.loadTrace fills the header fields and returns the UID, which is then used for both
		// queries.
		uid = db.loadTrace(this, traceUid);
		//
		// Read entries table
		//
		Cursor c;
		final String [] selectionArgs = new String [ 1 ];
		selectionArgs[ 0 ] = Integer.valueOf(uid).toString();
		final String[] columns = { "start", "stop", "startrxbytes", "stoprxbytes", "starttxbytes",
				"stoptxbytes", "type", "usagetime", "transfercounter", "lasttransfer" };
		try {
			c = db.query("TraceEntries", columns, "uid = ?", selectionArgs, null, null, null, null);
			if (c.moveToFirst()) {
				long startRx, stopRx;
				long startTx, stopTx;
				int color;
				int kind;
				boolean fg;

				do {
					// Counters are stored as start/stop pairs. The record gets the difference as
					// its byte count and the stop value as its limit, which inverts
					// saveToDatabase. Column 6 ("type") is passed as the eighth argument, column 8
					// as kind, and column 9 is parsed as the foreground boolean.
					startRx = c.getLong(2);
					stopRx = c.getLong(3);
					startTx = c.getLong(4);
					stopTx = c.getLong(5);
					color = c.getInt(6);
					kind = c.getInt(8);
					fg = Boolean.parseBoolean(c.getString(9));

					final UsageRecord e = new UsageRecord(c.getLong(0),c.getLong(1),
							stopRx - startRx, stopRx,	stopTx - startTx, stopTx,color,c.getLong(7), kind,fg);
					entries.add(e);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e1) {
			new StringBuilder("TraceEntries.deserialize failed on UID ").append(uid);
		}
		//
		// Read aggregation table
		//
		try {
			// All columns are read by position: 2 is the type, 3 the time index and 4 to 7 the
			// four counters, in writeAggregate's bind order.
			c = db.query("TraceAggregations", null, "uid = ?", selectionArgs, null, null, null, null);
			if (c.moveToFirst()) {
				int aggregationType;
				int tmpIndex;
				TrafficStats2 tmpTrafficData;
				do {
					aggregationType = (int) c.getLong(2);
					tmpIndex = (int) c.getLong(3);
					tmpTrafficData = new TrafficStats2(c.getLong(4), c.getLong(5), c.getLong(6), c.getLong(7));
					// Rows with any other type code are ignored.
					switch (aggregationType) {
					case 0:
						dailyPlainTotals.put(tmpIndex, tmpTrafficData);
						break;
					case 1:
						dailyFlaggedTotals.put(tmpIndex, tmpTrafficData);
						break;
					case 2:
						monthlyTotals.put(tmpIndex, tmpTrafficData);
						break;
					}
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			new StringBuilder("TraceEntries.deserialize of data aggreations failed on UID ").append(uid);
		}
		return uid;
	}

	/**
	 * Collect all collected data and events up to the end time.
	 *
	 * @param startTime
	 *            the start time
	 * @param endTime
	 *            the end time
	 * @return the collected data
	 */
	final TrafficCounter buildSummary(long startTime, final long endTime) {
		final TrafficCounter counter = new TrafficCounter(uid, tracked, enabled);
		//
		// Collect entry values
		//
		synchronized(entries) {
			// Counts only entries lying entirely inside [startTime, endTime].
			for (final UsageRecord e : entries) {
				if (e.startTime < startTime) {
					continue;
				}
				if (e.endTime > endTime) {
					continue;
				}
				counter.addRecord(e);
			}
		}
		//
		// Collect aggregated values
		//
		final Calendar c = new GregorianCalendar();
		// startTime becomes a cursor that moves one calendar day at a time and keeps its time of
		// day. Example: starting 10:00 on the 1st and ending 09:00 on the 4th visits the 1st, 2nd
		// and 3rd. The 4th at 10:00 is past endTime, so its daily totals are not added. Monthly
		// totals are never included.
		while (startTime <= endTime) {
			c.setTimeInMillis(startTime);
			final Integer index = dateKey(c);
			TrafficStats2 s;
			if (dailyFlaggedTotals.containsKey(index)) {
				s = dailyFlaggedTotals.get(index);
				counter.addStats(s);
			}
			if (dailyPlainTotals.containsKey(index)) {
				s = dailyPlainTotals.get(index);
				counter.addStats(s);
			}
			c.add(GregorianCalendar.DAY_OF_YEAR, 1);
			startTime = c.getTimeInMillis();
		}
		return counter;
	}

	/**
	 * Retrieve the collected traffic from the trace for the given day.
	 *
	 * @param date
	 *            the calendar specifying the day to get data for
	 * @return the collected traffic information
	 */
	final TrafficSnapshot totalsForDay(final Calendar date) {
		// Both daily tables for the day are summed. The mobile counters go to the byte fields and
		// the wifi counters to the packet fields of the snapshot.
		final TrafficSnapshot counter = new TrafficSnapshot();
		Integer index = dateKey(date);
		TrafficStats2 s;
		if (dailyFlaggedTotals.containsKey(index)) {
			s = dailyFlaggedTotals.get(index);
			counter.rxBytes += s.mobileRx;
			counter.txBytes += s.mobileTx;
			counter.rxPackets += s.wifiRx;
			counter.txPackets += s.wifiTx;
		}
		if (dailyPlainTotals.containsKey(index)) {
			s = dailyPlainTotals.get(index);
			counter.rxBytes += s.mobileRx;
			counter.txBytes += s.mobileTx;
			counter.rxPackets += s.wifiRx;
			counter.txPackets += s.wifiTx;
		}
		boolean todayIntact;
		final Calendar c = new GregorianCalendar();
		// Live entries are matched only by the day of month of their start time. Background
		// entries add to the byte fields and the others to the packet fields.
		if (!entries.isEmpty()) {
			synchronized(entries) {
				for (final UsageRecord e : entries) {
					c.setTimeInMillis(e.startTime);
					todayIntact = c.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
					if (todayIntact && e.background) {
						counter.rxBytes += e.rxBytes;
						counter.txBytes += e.txBytes;
					}
					else if (todayIntact) {
						counter.rxPackets += e.rxBytes;
						counter.txPackets += e.txBytes;
					}
				}
			}
		}
		return counter;
	}

	/**
	 * Append a UsageRecord event to the collected events.
	 *
	 * @param e
	 *            the event
	 */
	protected final void addEntry(final UsageRecord e) {
		if (entries != null) {
			entries.add(e);
		}
	}

	/**
	 * Writes the header row, then every aggregate with its type code, then every entry.
	 */
	public final void saveToDatabase(final TrafficDatabase database) {
		database.insertTrace(uid, packageName, appName, tracked, named, labeled, enabled);
		Integer i;
		if (dailyFlaggedTotals != null) {
			final Enumeration<Integer> ef = dailyFlaggedTotals.keys();
			while (ef.hasMoreElements()) {
				i = ef.nextElement();
				writeAggregate(database, 1, i.intValue(), dailyFlaggedTotals.get(i));
			}
		}
		if (dailyPlainTotals != null) {
			final Enumeration<Integer> ef = dailyPlainTotals.keys();
			while (ef.hasMoreElements()) {
				i = ef.nextElement();
				writeAggregate(database, 0, i.intValue(), dailyPlainTotals.get(i));
			}
		}
		if (monthlyTotals != null) {
			final Enumeration<Integer> mf = monthlyTotals.keys();
			while (mf.hasMoreElements()) {
				i = mf.nextElement();
				writeAggregate(database, 2, i.intValue(), monthlyTotals.get(i));
			}
		}
		synchronized(entries){
			for (final UsageRecord e : entries) {
				database.insertTraceEntry.bindString(1, Integer.toString(uid));
				database.insertTraceEntry.bindLong(2, e.startTime);
				database.insertTraceEntry.bindLong(3, e.endTime);
				// Stores the start as limit minus bytes and the stop as the limit. Example:
				// rxLimit 5000 and rxBytes 1200 store 3800 and 5000, and loading gives back 5000 -
				// 3800 = 1200.
				database.insertTraceEntry.bindLong(4, (e.rxLimit - e.rxBytes));
				database.insertTraceEntry.bindLong(5, e.rxLimit);
				database.insertTraceEntry.bindLong(6, (e.txLimit - e.txBytes));
				database.insertTraceEntry.bindLong(7, e.txLimit);
				// The code adds 4 for split, 2 for background and 1 for not roaming. Example:
				// background, not roaming, split gives 4+2+1 = 7. appendTrace's index1 (0 to 3)
				// and index2 (index1 + 4) use the same numbering.
				int type = 0;
				if (e.background && e.roaming && !e.split) {
					type = 2;
				}
				else if (e.background && !e.roaming && !e.split) {
					type = 3;
				}
				else if (!e.background && e.roaming && !e.split) {
					type = 0;
				}
				else if (!e.background && !e.roaming && !e.split) {
					type = 1;
				}
				else if (e.background && e.roaming && e.split) {
					type = 6;
				}
				else if (e.background && !e.roaming && e.split) {
					type = 7;
				}
				else if (!e.background && e.roaming && e.split) {
					type = 4;
				}
				else if (!e.background && !e.roaming && e.split) {
					type = 5;
				}
				else {
					type = 0;
				}
				database.insertTraceEntry.bindString(8, Integer.toString(type));
				database.insertTraceEntry.bindLong(9, e.duration);
				database.insertTraceEntry.bindString(10, Integer.toString(e.kind));
				database.insertTraceEntry.bindString(11, Boolean.toString(e.foreground));
				database.insertTraceEntry.executeInsert();
			}
		}
	}

	/**
	 * Append the single trace for this uid to the given trace string.
	 *
	 * @param tr
	 *            the string to append to
	 * @param cycleTime
	 *            cycle time
	 * @param packages
	 *            the package access used to resolve uid names
	 */
	final void appendTrace(final StringBuilder tr, final int cycleTime, final PackageProxy packages) {
		// The counter difference is divided by 1,000,000 and reported in "dl{}" at the end.
		final long startTime = SystemInfo.getSecondaryCounter();
		int counter = 0;
		int inserts = 0;
		// Caps the outer loop at 100 passes. Each pass reports one day.
		final int processorThreshold = 100;
		final GregorianCalendar today = new GregorianCalendar();
		final GregorianCalendar e = new GregorianCalendar();
		// Midnight today. Entries that are split, or whose filled time is before this, are due for
		// reporting.
		final long t = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0).getTimeInMillis();
		// There are eight slots per hour, indexed like the stored type code. rx/tx slots 0-3 take
		// getRx/getTx and 4-7 take the deltas. ttime slots 0-3 take durations and 4-7 take summed
		// kind values.
		final long[] rx = new long[8];
		final long[] tx = new long[8];
		final long[] ttime = new long[8];
		final byte[] tytk = new byte[8];
		final byte[] tytt = new byte[8];
		final Formatter[] td = new Formatter[8];
		final Formatter[] tt = new Formatter[8];
		StringBuilder trtt = new StringBuilder();
		byte countUc;
		// The entry count before any archiving, reported as "M{}". "N{}" reports what is left
		// afterwards.
		final int traceSize = entries == null ? 0 : entries.size();
		boolean tn = false;
		long t0;
		// Each pass takes the day of the first due entry and reports that day's hours, archiving
		// what it reports. The loop stops when no due entry remains or the cap is hit.
		do {
			++inserts;
			if (inserts > processorThreshold) {
				break;
			}
			GregorianCalendar d = null;
			synchronized (entries) {
				for (final UsageRecord entry : entries) {
					if (entry.split || entry.fillCalendar(e).getTimeInMillis() < t) {
						// e is refilled for every entry, so the matching calendar is cloned before
						// it can be overwritten.
						d = (GregorianCalendar) e.clone();
						break;
					}
				}
			}
			if (d == null) {
				break;
			}
			final GregorianCalendar cd = new GregorianCalendar(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
			boolean notInitialized = true;
			// The day is treated as exactly 86,400,000 ms from local midnight.
			final long maxTime = cd.getTimeInMillis() + 86400000;
			// Hours run from 23 down to 0. Each hour takes entries in [hour start, day end). Those
			// in later hours were already archived, so in practice each entry lands in the hour it
			// falls in.
			for (int h = 23; h >= 0; h--) {
				for (int index = 0; index < 8; ++index) {
					rx[index] = 0;
					tx[index] = 0;
					tytk[index] = 0;
				}
				for (int index = 0; index < 8; ++index) {
					ttime[index] = 0;
					tytt[index] = 0;
				}
				cd.set(Calendar.HOUR_OF_DAY, h);
				t0 = cd.getTimeInMillis();
				if (t0 >= maxTime) {
					continue;
				}
				int index1, index2;
				long time;
				counter = 0;
				synchronized (entries) {
					// Iterating backwards keeps the indices of unvisited entries valid after
					// archiveEntry removes index ie.
					for (int ie = entries.size() - 1; ie >= 0; --ie) {
						final UsageRecord entry = (UsageRecord) entries.get(ie);
						time = entry.fillCalendar(e).getTimeInMillis();
						if (time < t0 || time >= maxTime) {
							continue;
						}
						// Unsplit entries from today are left in the list unreported.
						if (!entry.split && time >= t) {
							continue;
						}
						if (entry.background && entry.roaming) {
							index1 = 2;
							index2 = 6;
						}
						else if (entry.background) {
							index1 = 3;
							index2 = 7;
						}
						else if (entry.roaming) {
							index1 = 0;
							index2 = 4;
						}
						else {
							index1 = 1;
							index2 = 5;
						}
						rx[index1] += entry.getRx();
						tx[index1] += entry.getTx();
						ttime[index1] += entry.duration;
						ttime[index2] += entry.kind;
						rx[index2] += entry.getRxDelta();
						tx[index2] += entry.getTxDelta();
						archiveEntry(ie, cycleTime);
					}
					counter = 0;
				}
				// Each slot with traffic encodes rx then tx into its own Formatter. The byte
				// returned by ByteCodec.appendLengthHex is kept in tytk and later printed as one
				// hex digit. counter counts the active slots.
				for (int index = 0; index < 8; ++index) {
					if (rx[index] != 0 || tx[index] != 0) {
						td[index] = new Formatter();
						tytk[index] = ByteCodec.appendLengthHex(td[index], rx[index], tytk[index]);
						tytk[index] = ByteCodec.appendLengthHex(td[index], tx[index], tytk[index]);
						counter = (byte) (counter + 1);
					}
				}
				// usage times are reported in seconds
				ttime[0] /= 1000;
				ttime[1] /= 1000;
				ttime[2] /= 1000;
				ttime[3] /= 1000;
				countUc = 0;
				for (int index = 0; index < 8; ++index) {
					if (ttime[index] != 0) {
						tt[index] = new Formatter();
						tytt[index] = ByteCodec.appendLengthHex(tt[index], ttime[index], tytt[index]);
						countUc = (byte) (countUc + 1);
					}
				}
				if (counter <= 0 && countUc <= 0) {
					continue;
				}
				// The trace header is written once, on the first hour that has data. For UIDs
				// above 12 a "uidN{}" tag is added when the resolved traffic name, or "null",
				// differs from packageName.
				if (!tn) {
					tr.append("trace{name{").append(appName).append("}pck{")
							.append(packageName).append("}uid{").append(uid).append(
									"}");
					final int uid0 = uid;
					if (uid0 > 12) {
						String uidp;
						String uidn = packages.getNameForUid(uid0);
						uidp = TrafficNames.getTrafficName(uidn, uid);
						if (uidp == null) {
							uidp = "null";
						}
						if (!packageName.equals(uidp)) {
							tr.append("uidN{").append(ReportBuilder.escapeBraces(uidp)).append("}");
						}
					}
					tn = true;
				}
				// Opens "rxtx{" in tr and "uc{" in the side buffer once per reported day.
				if (notInitialized) {
					tr.append("day{").append(dayFormat.format(cd.getTime())).append("}");
					tr.append("rxtx{");
					trtt.append("uc{");
					notInitialized = false;
				}
				// Each hour record is the hour byte and the slot count, then for each active slot
				// its index, its one-digit marker and its encoded values. Example: hour 14 with
				// only slot 1 starts "0e0101".
				if (counter > 0) {
					final Formatter f = new Formatter(tr);
					f.format("%02x", Byte.valueOf((byte) h));
					f.format("%02x", Byte.valueOf((byte) counter));
					for (int index = 0; index < 8; index++) {
						if (tytk[index] != 0) {
							f.format("%02x", Byte.valueOf((byte) index));
							f.format("%01x", Byte.valueOf(tytk[index]));
							f.flush();
							tr.append(td[index].toString());
							td[index].close();
						}
					}
					f.close();
				}
				if (countUc > 0) {
					final Formatter f = new Formatter(trtt);
					f.format("%02x", Byte.valueOf((byte) h));
					f.format("%02x", Byte.valueOf(countUc));
					for (int index = 0; index < 8; index++) {
						if (tytt[index] != 0) {
							// The slot index is shifted left by two and ORed with the marker.
							// Example: index 5 with marker 2 gives 0x16, written "16".
							f.format("%02x", Byte.valueOf((byte) ((index << 2) | tytt[index])));
							f.flush();
							trtt.append(tt[index].toString());
							tt[index].close();
						}
					}
					f.close();
				}
			}
			// Closes the rxtx block and appends the finished uc block after it, then resets the
			// side buffer for the next day.
			if (!notInitialized) {
				tr.append("}");
				trtt.append("}");
				tr.append(trtt);
				trtt = new StringBuilder();
			}
		}
		while (true);
		// Due entries still present, for example after the cap was hit, are archived into the
		// aggregates without being written to the report.
		pruneOldAggregates();
		synchronized (entries) {
			for (int ie = entries.size() - 1; ie >= 0; --ie) {
				final UsageRecord entry = (UsageRecord) entries.get(ie);
				if (entry.split || entry.fillCalendar(e).getTimeInMillis() < t) {
					archiveEntry(ie, cycleTime);
				}
			}
		}
		// The footer is written only if a header was written.
		if (tn) {
			tr.append("dl{").append((int) ((SystemInfo.getSecondaryCounter() - startTime) / 1000000.)).append("}");
			tr.append("M{").append(traceSize).append("}");
			tr.append("N{").append(entries.size()).append("}}");
		}
	}

	/**
	 * Called on network transfer measurements to add the current data
	 * statistics.
	 *
	 * @param currentTime
	 *            current time in ms
	 * @param screenIsOn
	 *            the screen on
	 * @param limitRx
	 *            the received byte counter
	 * @param limitTx
	 *            the transmitted byte counter
	 * @param roaming
	 *            roaming active
	 * @param triggerState
	 *            the trigger state so far
	 * @return the trigger state of the entry, if someone is triggered
	 */
	final int updateEntry(final long currentTime, final boolean screenIsOn, final long limitRx, final long limitTx, final boolean roaming, int triggerState) {
		long rxBytes = limitRx;
		long txBytes = limitTx;

		// rx and tx counters are swapped for these uids
		if ((uid == 5) || (uid == 10) || (uid == 7) || (uid == 11)) {
			rxBytes = limitTx;
			txBytes = limitRx;
		}
		// An empty list just gets a first record and returns the trigger state unchanged.
		final int idx = entries.size() - 1;
		try {
			if (idx < 0) {
				entries.add(new UsageRecord(currentTime, rxBytes, txBytes, screenIsOn, roaming));
				return triggerState;
			}
			final UsageRecord e = entries.get(idx);
			long rxDiff = 0;
			long txDiff = 0;
			if (uid == 1) {
				// the counters are taken as differences, no limits are kept
				rxDiff = rxBytes;
				txDiff = txBytes;
				rxBytes = 0;
				txBytes = 0;
			}
			else {
				// Differences are taken against the last stored limits. A negative difference in
				// either direction zeroes both. Example: rxLimit 10000 with a new reading of 9000
				// adds nothing, and the limits below reset to 9000 so the next difference counts
				// from there.
				rxDiff = rxBytes - e.rxLimit;
				txDiff = txBytes - e.txLimit;
			}
			if ((rxDiff < 0) || (txDiff < 0)) {
				rxDiff = 0;
				txDiff = 0;
			}
			// For UID 1 only, bits are ORed in: 0x01 when screenIsOn differs from e.background,
			// 0x20 on a roaming change, 0x04 when the epoch hour changed, otherwise 0x02 after 5
			// minutes since the start, otherwise 0x08 when time went backwards. 0x10 is added when
			// the last entry is split.
			if (uid == 1){
				if (screenIsOn != e.background) {
					triggerState |= 0x01;
				}
				if (roaming != e.roaming) {
					triggerState |= 0x20;
				}
				final int oldHour = (int) (e.endTime / (60 * 60 * 1000));
				final int newHour = (int) (currentTime / (60 * 60 * 1000));
				if (oldHour != newHour) {
					triggerState |= 0x04;
				}
				else if ((currentTime - e.startTime) > 300000) {
					triggerState |= 0x02;
				}
				else if ((currentTime - e.startTime) < 0) {
					triggerState |= 0x08;
				}
				if ((e != null) && e.split) {
					triggerState |= 0x10;
				}
			}
			// Any set bit, including bits passed in by the caller, closes the current entry and
			// starts a new one. An unsplit entry first takes this measurement's traffic unless
			// 0x10 is set. The added duration is the gap capped at 5 minutes. Example: a 2-minute
			// gap adds 120000 ms and an 8-minute gap adds 300000 ms.
			if (triggerState != 0) {
				if (!e.split) {
					if (((rxDiff > 0) || (txDiff > 0)) && ((triggerState & 0x10) == 0)) {
						final long interval = currentTime - e.endTime;
						if (interval < (5L * 60 * 1000)) {
							e.duration += interval;
						}
						else {
							e.duration += (5L * 60 * 1000);
						}
						e.endTime = currentTime;
						e.rxBytes += rxDiff;
						e.txBytes += txDiff;
						e.rxLimit = rxBytes;
						e.txLimit = txBytes;
						if (!e.foreground) {
							e.kind++;
						}
						e.foreground = true;
					}
					else if (uid == 1) {
						e.endTime = currentTime;
					}
				}
				final UsageRecord newEntry = new UsageRecord(currentTime, rxBytes, txBytes, screenIsOn, roaming);
				// Except for UID 1, an entry with no traffic is replaced in place instead of being
				// kept.
				if (!e.hasTraffic() && (uid != 1)) {
					entries.set(idx, newEntry);
				}
				else {
					entries.add(newEntry);
				}
				return triggerState;
			}
			if (e.split) {
				final UsageRecord newEntry = new UsageRecord(currentTime, rxBytes, txBytes, screenIsOn, roaming);
				if ((uid != 1) && !e.hasTraffic()) {
					entries.set(idx, newEntry);
				}
				else {
					entries.add(newEntry);
				}
			}
			else {
				// An idle entry has its start moved up to its last end, so idle time before
				// traffic is not part of its span.
				if (!e.hasTraffic() && (uid != 1)) {
					e.startTime = e.endTime;
				}
				// kind counts transitions from idle to traffic. Example: traffic, an idle update,
				// then traffic again adds 2.
				if ((rxDiff > 0) || (txDiff > 0)) {
					final long interval = currentTime - e.endTime;
					if (interval < (5L * 60 * 1000)) {
						e.duration += interval;
					}
					else {
						e.duration += (5L * 60 * 1000);
					}
					if (!e.foreground) {
						e.kind++;
					}
					e.foreground = true;
				}
				else {
					e.foreground = false;
				}
				e.endTime = currentTime;
				e.rxBytes += rxDiff;
				e.txBytes += txDiff;
				e.rxLimit = rxBytes;
				e.txLimit = txBytes;
			}
		}
		catch (Exception ex) {
			new StringBuilder().append(this .getClass().getSimpleName()).append(".updateEntry: currentIdx=").append(idx)
					.append(", Entries.size=").append(entries.size()).append(", UID=").append(uid);
		}
		return triggerState;
	}

	/**
	 * Resolve names for the trace.
	 */
	final void updateNames() {
		try {
			final PackageProxy proxy = PlatformRegistry.packages();
			// Placeholders are set first, then replaced by a known traffic description and then by
			// the first package's name and label. The label wins over the description.
			packageName = "Package name unknown";
			appName = "[UID=" + uid + "] Application name unknown";
			if ( TrafficNames.isKnownTraffic( uid ) ) {
				named = true;
				appName = TrafficNames.getTrafficDescription( uid );
				labeled = true;
			}
			final String[] pList = proxy.getPackagesForUid( uid );
			if (pList != null) {
				packageName = pList[0];
				named = true;
				final PackageInfos.ApplicationEntry ai = proxy.getApplicationEntry( pList[ 0 ], PackageManager.GET_META_DATA );
				if ( ai != null ) {
					final CharSequence tmpAppName = ai.label;
					if ( tmpAppName != null ) {
						appName = tmpAppName.toString();
						labeled = true;
					}
				}
			}
		} catch (Exception ex) {
			new StringBuilder("updateTextData: ").append(ex.toString());
		}
	}

	/**
	 * Collect events and summaries for a given cycle time
	 *
	 * @return the summary traffic data
	 */
	final TrafficCounter summaryForCycle(final int cycleTime) {
		// For each entry, today is read again from the primary counter. Both today and the entry
		// start are moved back a month when their day precedes cycleTime, and then month and year
		// are compared. Example: with cycleTime 15 on 3 June, an entry from 20 May counts and one
		// from 10 May does not.
		final Calendar today = new GregorianCalendar();
		final Calendar c = new GregorianCalendar();
		Calendar mc;
		final TrafficCounter counter = new TrafficCounter(uid, tracked, enabled);
		//
		// Get the matching event
		//
		synchronized(entries) {
			for (final UsageRecord entry : entries) {
				today.setTimeInMillis(SystemInfo.getPrimaryCounter());
				c.setTimeInMillis(entry.startTime);
				if (today.get(Calendar.DAY_OF_MONTH) < cycleTime) {
					today.add(Calendar.MONTH, -1);
				}
				if (c.get(Calendar.DAY_OF_MONTH) < cycleTime) {
					c.add(Calendar.MONTH, -1);
				}
				mc = c;
				if ((mc.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (c.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
					counter.addRecord(entry);
				}
			}
		}
		//
		// Get matching aggregations
		//
		final Calendar collectDate = new GregorianCalendar();
		if (collectDate.get(Calendar.DAY_OF_MONTH) < cycleTime) {
			collectDate.add(Calendar.MONTH, -1);
		}
		final Integer index = monthKey(collectDate);
		if (monthlyTotals.containsKey(index)) {
			final TrafficStats2 s = monthlyTotals.get(index);
			counter.addStats(s);
		}
		return counter;
	}

	/**
	 * Access the latest traffic record collected for this trace.
	 *
	 * @return the latest traffic record collected for this trace
	 */
	final UsageRecord latestEntry() {
		// Returns the entry updateEntry extends, or null when there is none.
		if ((entries == null) || (entries.size() <= 0)) {
			return null;
		}
		return entries.get(entries.size() - 1);
	}

	/**
	 * Tests if this trace has a non zero traffic statistic recorded.
	 *
	 * @return true if there are data collected
	 */
	final boolean hasUsage() {
		// UIDs below 12, except 5 and 7, always count as used. Other UIDs need a split entry with
		// traffic (any entry with traffic for 5 and 7), or monthly data for this or the previous
		// calendar month, with no cycle shift.
		if ( uid < 12 && uid != 5 && uid != 7 ) {
			return true;
		}
		synchronized(entries) {
			for (final UsageRecord e : entries) {
				if ((e.split || (uid == 5) || (uid == 7)) && e.hasTraffic()) {
					return true;
				}
			}
		}
		final Calendar today = new GregorianCalendar();
		final Calendar lastMonth = new GregorianCalendar();
		Integer index = monthKey(today);
		if (monthlyTotals.containsKey(index) && monthlyTotals.get(index).hasData()) {
			return true;
		}
		lastMonth.add(Calendar.MONTH, -1);
		index = monthKey(lastMonth);
		return monthlyTotals.containsKey(index) && monthlyTotals.get(index).hasData();
	}

	/**
	 * Retrieve the collected traffic from the trace for the current day.
	 *
	 * @return the collected traffic information
	 */
	final TrafficCounter todaySummary() {
		final GregorianCalendar c = new GregorianCalendar();
		final TrafficCounter counter = new TrafficCounter(uid, tracked, enabled);
		// Entries and daily aggregates are both matched against this key, compared after unboxing.
		final int today = dateKey(new GregorianCalendar());
		Integer index;
		//
		// Get the matching events
		//
		synchronized(entries) {
			for (final UsageRecord e : entries) {
				index = dateKey(e.fillCalendar(c));
				if (today == index) {
					counter.addRecord(e);
				}
			}
		}
		//
		// Get the matching aggregations
		//
		index = today;
		TrafficStats2 s;
		if (dailyFlaggedTotals.containsKey(index)) {
			s = dailyFlaggedTotals.get(index);
			counter.addStats(s);
		}
		if (dailyPlainTotals.containsKey(index)) {
			s = dailyPlainTotals.get(index);
			counter.addStats(s);
		}
		return counter;
	}

	/**
	 * Returns new collected data since the last report
	 *
	 * @return rx and tx byte values for mobile and wlan
	 */
	public final Totals unreportedTotals() {
		// Sums entries not yet marked initialized. Background entries go to the wifi fields and
		// the rest to the mobile fields. markAllReported then marks the entries present at that
		// time.
		final Totals totals = new Totals();
		synchronized(entries) {
			for (final UsageRecord entry : entries) {
				if (entry.initialized) {
					continue;
				}
				if (entry.background) {
					totals.rxWifi += entry.getRx();
					totals.txWifi += entry.getTx();
				}
				else {
					totals.rxMobile += entry.getRx();
					totals.txMobile += entry.getTx();
				}
			}
		}
		return totals;
	}

	/**
	 * Marks all data as reported
	 */
	final void markAllReported() {
		synchronized(entries) {
			for (final UsageRecord entry : entries) {
				entry.initialized = true;
			}
		}
	}

	@Override
	public final String toString() {
		// Builds one line per entry under the list lock and returns from inside the lock.
		String sUC = "";
		UsageRecord entry;
		synchronized(entries) {
			final Iterator<UsageRecord> iter = entries.iterator();
			while (iter.hasNext()) {
				entry = iter.next();
				if (entry.background) {
					sUC += "   Mobile Traffic --";
				}
				else {
					sUC += "   Wifi Traffic --";
				}
				// Start Time
				sUC += "   StartTime: " + new Date(entry.startTime);

				// Stop Time
				sUC += "   StopTime: " + new Date(entry.endTime);

				// Rx Bytes
				sUC += "   RxBytes: " + entry.rxBytes;

				// Tx Bytes
				sUC += "   TxBytes: " + entry.txBytes;

				sUC += "   isCleaned: " + entry.split;

				sUC += "   rxBytesUncleansed: " + entry.rxAtSplit;

				sUC += "   txBytesUncleansed: " + entry.txAtSplit;

				sUC = sUC + "\n";
			}
			return sUC;
		}
	}
}
