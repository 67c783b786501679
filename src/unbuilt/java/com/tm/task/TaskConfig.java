package com.tm.task;

import com.tm.config.CoreMediator;

import org.json.JSONObject;

/**
 * Task Config DAO
 */
public class TaskConfig {

	/**
	 * Task id
	 */
	public String id;

	/**
	 * True only when all four center and radius keys are present.
	 */
	boolean hasLocation = false;
	/**
	 * Task type
	 */
	public String type;

	/**
	 * Task name
	 */
	public String name;

	/**
	 * Task Start unix time
	 */
	public long startTime;

	/**
	 * Task End unix time
	 */
	public long endTime;

	/**
	 * json attribute label
	 */
	String rattype;

	/**
	 * Task state
	 */
	public int state;

	/**
	 * Kept so that reportTask can store the raw JSON. activate and reportTask need it to be
	 * non-null.
	 */
	JSONObject json;

	double centerLat;

	double centerLon;

	double radiusLat;

	double radiusLon;

	public boolean hasTaskRule;
	public TaskRule taskRule;
	public boolean hasTxInterval;
	/**
	 * Despite the name, this holds milliseconds. For example, tx_interval_min 15 gives 900000.
	 */
	public int txIntervalMin;

	/**
	 * Action performed when opening the notification (optional)
	 */
	public boolean hasTaskAction;
	public NotificationTaskAction action;

	/**
	 * Constructor make TASKConfig object from JSONObject
	 * 
	 * @param json
	 *            TASK JSON
	 */
	public TaskConfig(JSONObject json) {
		this.json = json;

		// Fields are parsed in order, and the first failing key stops the rest. The later fields,
		// such as id, then stay null rather than "".
		try {
			hasTxInterval = json.has("tx_interval_min");
			txIntervalMin = (hasTxInterval ? json.getInt("tx_interval_min") : 0) * 60000;

			// start
			startTime = json.has("start_long") ? json.getLong("start_long") : 0;
			// end
			long duration = (json.has("dur_min") ? json.getLong("dur_min") : 0) * 60000;
			// dur_min is in minutes and the times are in milliseconds. For example, start 1000
			// with dur_min 90 gives end 5401000.
			endTime = startTime + duration;

			// rat type
			rattype = json.has("rattype") ? json.getString("rattype") : "";
			name = json.has("name") ? json.getString("name") : "";
			type = json.has("type") ? json.getString("type") : "";
			id = json.has("id") ? json.getString("id") : "";
			hasTaskRule = json.has("task_rule");
			if (hasTaskRule) {
				// A malformed task_rule or task_action throws here, and every field below it keeps
				// its default.
				taskRule = new TaskRule(json.getJSONObject("task_rule"));
			}

			hasTaskAction = json.has("task_action");
			if (hasTaskAction) {
				action = new NotificationTaskAction(json.getJSONObject("task_action"));
			}

			hasLocation = (json.has("center_lat") && json.has("center_lon") && json.has("radius_lat") && json
					.has("radius_lon"));
			if (hasLocation) {
				// The -1 fallback applies only when a key is present but its value is not numeric.
				centerLat = json.optDouble("center_lat", -1);
				centerLon = json.optDouble("center_lon", -1);
				radiusLat = json.optDouble("radius_lat", -1);
				radiusLon = json.optDouble("radius_lon", -1);
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * Checks if the Task is currently running
	 *
	 * @return boolean
	 */
	public final boolean isActive() {
		// State 1 means active. saveTasks stores new tasks with state 0.
		return state == 1;
	}

	/**
	 * Sets the Task state to active and saves the task.
	 */
	public final void activate() {
		state = 1;
		// Persists the new state straight away through the cell tracker.
		TaskManager.reportTask(this);
	}

}
