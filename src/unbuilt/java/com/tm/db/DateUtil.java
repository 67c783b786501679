/*
 * Converts millisecond timestamps into a day of year, hex and text formats, and day bounds in the
 * default time zone.
 */
package com.tm.db;

import com.tm.device.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtil {

	public static int getDayOfYear(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public static long getElapsedTime(long timestamp) {
		return computeDelta(SystemInfo.getPrimaryCounter(), SystemInfo.getQuaternaryCounter(), timestamp);
	}

	public static String formatTimestamp(long timestamp) {
		int offset = TimeZone.getDefault().getOffset(timestamp);
		// Both parts are hex, so an offset of 3,600,000 ms gives the suffix "#36ee80".
		return Long.toHexString(timestamp) + "#" + Integer.toHexString(offset);
	}

	public static String formatDateTime(long timestamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(timestamp));
	}

	private static long computeDelta(long nanos, long stamp, long ts) {
		// The third argument is divided by 1,000,000 with integer division before the sum, and the
		// result is made non-negative.
		return Math.abs(nanos - stamp + (ts / 1000000));
	}

	public static long startOfDay(long timestamp) {
		TimeZone tz = TimeZone.getDefault();
		long local = timestamp + tz.getOffset(timestamp);
		// Shifts to local time, truncates to a multiple of 86,400,000, then shifts back. With
		// offset 3,600,000, timestamp 90,000,000 gives local 93,600,000, which truncates to
		// 86,400,000 and yields the result 82,800,000.
		return (local - (local % 86400000L)) - tz.getOffset(timestamp);
	}

	public static long endOfDay(long timestamp) {
		long start = startOfDay(timestamp);
		return (start + 86400000L) - 1;
	}

	public static String formatDate(Date date) {
		if (date == null) {
			return "null";
		}
		return formatTimestamp(date.getTime());
	}

}
