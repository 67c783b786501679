package com.tm.quota;

import com.tm.config.CoreMediator;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing and managing the quota configuration
 * 
 */
public abstract class Quota implements Cloneable {

	/**
	 * Type of quota (data, voice or sms)
	 * 
	 * 
	 */
	public enum Type {
		DATA, VOICE, SMS
	}

	/**
	 * Generate random ID
	 */
	public Quota() {
		// A random id; load() replaces it and uses 0 when "id" is absent.
		id = new Random().nextLong();
	}

	/**
	 * Scope to evaluate the used quota
	 * 
	 * 
	 */
	public enum Scope {
		TOTAL, NON_ROAMING, ROAMING, HOME, WORK
	}

	/**
	 * Limit type (rolling or static period)
	 * 
	 * 
	 */
	public enum Period {
		NUMBER_OF_DAYS, MONTH, WEEK, DISABLED
	}

	/**
	 * Type of quota (data, sms, voice)
	 */
	Type			type;

	/**
	 * Location to take into account
	 */
	public Scope	scope	= Scope.NON_ROAMING;

	/**
	 * Period type to be used
	 */
	public Period	period	= Period.MONTH;

	/**
	 * Start time for computing the quota period start
	 */
	public long		startTime;

	/**
	 * Number of days
	 */
	private int		days;

	/**
	 * Configuration ID (randomly generated)
	 */
	public long		id		= 0;

	/**
	 * Percentage level to raise the warning callback
	 */
	int				warnPercent		= -1;

	/**
	 * Warning callback was sent
	 */
	boolean			warnReached		= false;

	/**
	 * Limit callback was sent
	 */
	boolean			limitReached	= false;

	/**
	 * JSONObject
	 */
	JSONObject		json;

	/**
	 * Load quota configurations
	 */
	void load(JSONObject json_) {
		if (json_ != null) {
			// Enums are stored by ordinal, so reordering their values changes what saved
			// preferences mean. An index outside the enum throws ArrayIndexOutOfBoundsException,
			// which the JSONException handlers do not catch.
			type = Type.values()[json_.optInt("type", 0)];
			scope = Scope.values()[json_.optInt("loc", 0)];
			period = Period.values()[json_.optInt("bs", 0)];

			startTime = json_.optLong("startts", 0);
			// A missing "numday" gives 0 days. A NUMBER_OF_DAYS period then ends the day before it
			// starts.
			days = json_.optInt("numday");

			id = json_.optLong("id", 0);

			// A missing "warnperc" gives 0, which disables the warning, unlike the field default
			// of -1.
			warnPercent = json_.optInt("warnperc");
			warnReached = json_.optInt("warnreached", 0) == 1;
			limitReached = json_.optInt("limitreached", 0) == 1;
		}
	}

	/**
	 * Computes the end time of the quota period
	 */
	public final long getPeriodEnd() {
		// Calendar uses the default time zone, so period boundaries follow local days.
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTime);

		if (period == Period.MONTH) { // one month:
			// One month minus one day, inclusive. Jan 15 ends Feb 14; Jan 31 becomes Feb 28
			// (clamped) and then ends Feb 27.
			start.add(Calendar.MONTH, 1);
			start.add(Calendar.DAY_OF_YEAR, -1);
		} else if (period == Period.WEEK) { // one week
			// Seven days inclusive of the start day.
			start.add(Calendar.DAY_OF_YEAR, 6);
		} else { // x days:
			// Covers NUMBER_OF_DAYS and DISABLED. For example, days = 1 ends on the start day.
			start.add(Calendar.DAY_OF_YEAR, this.days - 1);
		}

		// always set end date to 23:59:59.999
		start.set(Calendar.HOUR_OF_DAY, 23);
		start.set(Calendar.MINUTE, 59);
		start.set(Calendar.SECOND, 59);
		start.set(Calendar.MILLISECOND, 999);

		return start.getTimeInMillis();
	}

	/**
	 * Reset the quota usage counters
	 */
	public abstract void resetUsage();

	/**
	 * Returns, if the limit is reached (limit == 0)
	 */
	public abstract boolean isLimitReached();

	/**
	 * Shallow clone of this quota configuration
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow: the clone shares json and any referenced objects with this quota.
		return super.clone();
	}

	/**
	 * Keys must match those read in load().
	 */
	void toJson() {
		json = new JSONObject();

		try {
			json.put("type", type.ordinal());
			json.put("loc", scope.ordinal());
			json.put("bs", period.ordinal());
			json.put("startts", startTime);
			json.put("numday", days);
			json.put("id", id);
			json.put("warnperc", warnPercent);
			json.put("warnreached", warnReached ? 1 : 0);
			json.put("limitreached", limitReached ? 1 : 0);

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
	}
}
