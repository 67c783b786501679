package com.tm.db;

import com.tm.trace.TrafficSnapshot;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds one entry per day, from the start of startDay's day up to but not including endDay, keyed
 * by that day's start in milliseconds. Snapshots are looked up by day of year, and days without
 * one get a new empty TrafficSnapshot.
 */
public final class DailyBuckets {

	public static TreeMap<Long, TrafficSnapshot> dailyBuckets(Map<Integer, TrafficSnapshot> list, long startDay,
			long endDay) {
		TreeMap<Long, TrafficSnapshot> tmp	= new TreeMap<>();

		long startDayOfStartDate = DateUtil.startOfDay(startDay);
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(startDayOfStartDate);

		while (currentDate.getTimeInMillis() < endDay) {
			TrafficSnapshot trsd = list.get(currentDate.get(Calendar.DAY_OF_YEAR));

			if (trsd == null) {
				trsd = new TrafficSnapshot();
			}

			tmp.put(currentDate.getTimeInMillis(), trsd);
			currentDate.add(Calendar.DAY_OF_YEAR, 1);
		}

		return tmp;
	}
}
