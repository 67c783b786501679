/*
 * Keeps one place type's traffic totals for each day of the year and writes them to the
 * TotalTraffic table. addTraffic folds snapshots into dailyTraffic. isReady prunes days outside a
 * window around today and copies what remains into pendingTraffic. serialize replaces this type's
 * rows with that copy, and flush drops it. LocationTraffic owns four instances, one for each
 * PlaceType, and forwards its persistence calls to them.
 */
package com.tm.location;

import com.tm.config.CoreMediator;
import com.tm.db.DailyBuckets;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.trace.TrafficSnapshot;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class DailyTrafficStore
		implements
			PersistTask {

	/**
	 * Scratch calendar reused by addTraffic and isReady to turn epoch milliseconds into a day of
	 * year.
	 */
	private final Calendar						calendar			= new GregorianCalendar();

	/**
	 * Keyed by day of year (1 to 366) only, so the same calendar day in different years shares one
	 * entry.
	 */
	TreeMap<Integer, TrafficSnapshot>	dailyTraffic		= new TreeMap<Integer, TrafficSnapshot>();
	/**
	 * Copy of dailyTraffic taken in isReady. serialize writes this copy, not the live map.
	 */
	TreeMap<Integer, TrafficSnapshot>	pendingTraffic	= new TreeMap<Integer, TrafficSnapshot>();

	private final LocationTraffic.PlaceType owner;

	
	DailyTrafficStore(LocationTraffic.PlaceType owner) {
		this.owner = owner;
	}

	
	public final TreeMap<Long, TrafficSnapshot> getRange(long fromDay,
			long toDay) {
		return DailyBuckets.dailyBuckets(dailyTraffic, fromDay, toDay);
	}

	
	/**
	 * The first snapshot for a day is accumulated into a new TrafficSnapshot, so the caller's
	 * object is never stored in the map.
	 */
	public final void addTraffic(long day, TrafficSnapshot traffic) {
		this.calendar.setTimeInMillis(day);
		final Integer dayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);

		final TrafficSnapshot daySnapshot = this.dailyTraffic.get(dayOfYear);

		if (daySnapshot == null) {
			final TrafficSnapshot dayTraffic = new TrafficSnapshot();
			dayTraffic.accumulate(traffic);
			this.dailyTraffic.put(dayOfYear, dayTraffic);
		} else {
			daySnapshot.accumulate(traffic);
		}
	}

	
	@Override
	public final void serialize(TrafficDatabase database) {
		TreeMap<Integer, TrafficSnapshot> workDaySet = this.pendingTraffic;
		String dbTable = "TotalTraffic";

		if (workDaySet != null) {
			String where = "iType = ";
			LocationTraffic.PlaceType thisType = this.owner;
			
			// Type code written to column 6 and matched by the delete clause: SPENT_OUT 2, HOME 3,
			// WORK 4, ROAMING 5.
			int iType = 0;
			
			switch (thisType) {
			case SPENT_OUT:
				where += "2";
				iType = 2;
				break;
			case HOME:
				where += "3";
				iType = 3;
				break;
			case WORK:
				where += "4";
				iType = 4;
				break;
			case ROAMING:
				where += "5";
				iType = 5;
				break;
			default:
				return;
			}
	
			Iterator<Map.Entry<Integer, TrafficSnapshot>> iWorkDaySet = workDaySet
					.entrySet().iterator();
	
			try {

				// The delete and all inserts share one transaction. If any step throws,
				// setTransactionSuccessful is skipped and endTransaction rolls everything back, so
				// the previous rows stay in place.
				database.database.beginTransaction();
				try {
					// clear database
					database.database.delete(dbTable, where, null);
	
					while (iWorkDaySet.hasNext()) {
						Map.Entry<Integer, TrafficSnapshot> pairs = iWorkDaySet.next();
	
						TrafficSnapshot trafficSnapshot = pairs.getValue();
	
						// Columns: 1 is the day of year as text, 2 to 5 are rx/tx bytes and
						// packets, 6 is the type code.
						database.insertTotalTraffic.bindString(1, pairs.getKey()
								.toString());
	
						database.insertTotalTraffic.bindLong(2,
								trafficSnapshot.rxBytes);
						database.insertTotalTraffic.bindLong(3,
								trafficSnapshot.txBytes);
						database.insertTotalTraffic.bindLong(4,
								trafficSnapshot.rxPackets);
						database.insertTotalTraffic.bindLong(5,
								trafficSnapshot.txPackets);
						database.insertTotalTraffic.bindLong(6, iType);
	
						database.insertTotalTraffic.execute();
					}
	
					database.database.setTransactionSuccessful();
				} catch (Exception e) {
					CoreMediator.reportException(e);
					return;
				} finally {
					database.database.endTransaction();
				}
	
			}
	
			catch (Exception e) {
				CoreMediator.reportException(e);
				return;
			}
		}
	}

	
	@Override
	public final boolean isReady() {
		// Keeps a window running from 60 days back to 29 days ahead. For day 100: cleanUp 40,
		// cleanSign 130, so keys below 40 and from 130 up are removed. For day 30 in a 365-day
		// year: cleanUp 335, cleanSign 60, so the window wraps and subMap(60, 335) is removed.
		this.calendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
		this.calendar.add(Calendar.DAY_OF_YEAR, -60);
		final int cleanUp = this.calendar.get(Calendar.DAY_OF_YEAR);

		this.calendar.add(Calendar.DAY_OF_YEAR, 90);
		final int cleanSign = this.calendar.get(Calendar.DAY_OF_YEAR);

		final Set<Integer> daysToRemove = new HashSet<Integer>();

		if (cleanUp > 0 && cleanSign > cleanUp) {
			daysToRemove.addAll(this.dailyTraffic.headMap(cleanUp).keySet());
			daysToRemove.addAll(this.dailyTraffic.tailMap(cleanSign).keySet());
		} else
			daysToRemove.addAll(this.dailyTraffic.subMap(cleanSign, cleanUp)
					.keySet());

		for (Integer day : daysToRemove)
			this.dailyTraffic.remove(day);

		// Rebuilt with fresh copies each time, so addTraffic calls after this point do not change
		// what serialize writes.
		this.pendingTraffic.clear();

		for (Integer element : this.dailyTraffic.keySet()) {
			TrafficSnapshot trafficSnapshot = new TrafficSnapshot();
			trafficSnapshot.copyFrom(this.dailyTraffic.get(element));

			this.pendingTraffic.put(element, trafficSnapshot);
		}

		return true;
	}

	
	@Override
	public final void flush() {
		this.pendingTraffic.clear();
	}

	
	@Override
	public final String getVersionName() {
		return "RO.LocationTraffic";
	}

}
