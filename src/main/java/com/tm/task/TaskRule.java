package com.tm.task;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRule extends TaskBase {

	/**
	 * Hour of day when the rule starts.
	 */
	public int hourOfDayStart;
	/**
	 * Hour of day when the rule ends.
	 */
	public int hourOfDayEnd;

	/**
	 * type of Recurrency
	 */
	public int recurrency;

	/**
	 * Delay in minutes.
	 */
	public int timeDelayMin;

	/**
	 * Number of times.
	 */
	public int numOfEvents;

	/**
	 * Time interval between successive events in seconds.
	 */
	public int intervalSec;

	/**
	 * Min. duration to be met for the call to be considered
	 */
	public int redialCallMinDurSec;
	/**
	 * Max. duration to be met for the call to be considered
	 */
	public int redialCallMaxDurSec;
	public int redialCallTimespanSec;

	/**
	 * Delay in minutes, read from the same key as timeDelayMin.
	 */
	public int timeDelayMinAlt;

    /**
     * Every missing key gives 0. A present but non-integer value throws, which stops the enclosing
     * TaskConfig parse.
     */
    public TaskRule(JSONObject json) throws JSONException {
        super(json);
		hourOfDayStart = json.has("hour_of_day_start") ? json.getInt("hour_of_day_start") : 0;
        hourOfDayEnd = json.has("hour_of_day_end") ? json.getInt("hour_of_day_end") : 0;
        recurrency = json.has("recurrency") ? json.getInt("recurrency") : 0;
        timeDelayMin = json.has("time_delay_min") ? json.getInt("time_delay_min") : 0;
        numOfEvents = json.has("num_of_events") ? json.getInt("num_of_events") : 0;
        intervalSec = json.has("interval_sec") ? json.getInt("interval_sec") : 0;
        redialCallMinDurSec =
                json.has("redial_call_min_dur_sec") ? json.getInt("redial_call_min_dur_sec") : 0;
        redialCallMaxDurSec =
                json.has("redial_call_max_dur_sec") ? json.getInt("redial_call_max_dur_sec") : 0;
        redialCallTimespanSec =
                json.has("redial_call_timespan_sec") ? json.getInt("redial_call_timespan_sec") : 0;
        timeDelayMinAlt = json.has("time_delay_min") ? json.getInt("time_delay_min") : 0;
	}
}
