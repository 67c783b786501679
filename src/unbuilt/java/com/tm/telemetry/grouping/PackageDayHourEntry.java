/*
 * A grouping key made of a package name plus the day of year and hour of day of a timestamp. It is
 * written to JSON as a Base64 package name with doy and hod.
 */
package com.tm.telemetry.grouping;

import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.json.JsonObject2;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class PackageDayHourEntry implements LoggableEntry {

	private final String packageName;
	final int dayOfYear;
	final int hourOfDay;
	private final int hash;

	public PackageDayHourEntry(String appInfo, long timestamp) {
		super();
		// A null name becomes "unknown", so packageName is never null afterwards.
		this.packageName = appInfo != null ? appInfo : "unknown";
		this.dayOfYear = DateUtil.getDayOfYear(timestamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		// Calendar.getInstance uses the default time zone, so the hour depends on the device
		// setting.
		this.hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

		// hashcode does not change
		final int result = packageName != null ? packageName.hashCode() : 0;
		// Uses the same three fields that equals compares. With day 5 and hour 3 the hash is (31 *
		// h + 5) * 31 + 3, where h is the hash of the name.
		hash = (result * 31 + dayOfYear) * 31 + hourOfDay;
	}

	@Override
	public void writeTo(JsonObject2 root) {

		String packageName;
		try {
			// NO_WRAP keeps the encoded name on one line; if UTF-8 is unavailable, an empty name
			// is written instead.
			packageName = Base64.encodeToString(this.packageName.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			CoreMediator.reportException(e);
			packageName = "";
		}
		root.add("package", packageName);
		root.put("doy", dayOfYear);
		root.put("hod", hourOfDay);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass rather than using instanceof stops an UnknownPackageEntry from
		// equalling a PackageDayHourEntry with the same fields.
		if (o == null || getClass() != o.getClass())
			return false;

		PackageDayHourEntry event = (PackageDayHourEntry) o;

		if (dayOfYear != event.dayOfYear)
			return false;
		if (hourOfDay != event.hourOfDay)
			return false;
		return packageName != null ? packageName.equals(event.packageName) : event.packageName == null;
	}

	@Override
	public int hashCode() {
		return hash;
	}
}
