/*
 * Adds an auto-test configuration, read from the nested "auto_cfg" object, on top of the common
 * task parsing; without that key, config stays null. TaskManager.updateTaskState builds one from a
 * task's JSON and starts the auto test only when config is non-null.
 */
package com.tm.task;

import com.tm.autotest.AutoTestConfig;
import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task adaptation for AutoTest
 */
final class AutoTestTask extends TaskConfig {

	AutoTestConfig config;

	/**
	 * Constructor make TASKConfig object from JSONObject
	 * 
	 * @param json
	 *            AutoTest JSON
	 */
	AutoTestTask(JSONObject json) {
		super(json);

		try {
			AutoTestConfig.AutoTestConfigBuilder config;
			if (json.has("auto_cfg")) {
				config = new AutoTestConfig.AutoTestConfigBuilder(json.getJSONObject("auto_cfg"));
			} else {
				config = null;
			}

			if (config != null) {
				// id is read as a number and falls back to -1 when it is missing or not numeric;
				// start and duration also fall back to -1, and dur_min is stored in minutes as
				// read.
				long configId = json.optLong("id", -1);
				config.autoTestConfig.configId = configId;
				long startLong = json.optLong("start_long", -1);
				config.autoTestConfig.startLong = startLong;
				long durationMin = json.optLong("dur_min", -1);
				config.autoTestConfig.duration = durationMin;

				// The area bounds get the center and radius values, -1 when a key is missing, only
				// if the builder created an area.
				double val = json.optDouble("center_lat", -1);
				if (config.autoTestConfig.area != null) {
					config.autoTestConfig.area.minLat = val;
				}
				val = json.optDouble("center_lon", -1);
				if (config.autoTestConfig.area != null) {
					config.autoTestConfig.area.minLon = val;
				}
				val = json.optDouble("radius_lat", -1);
				if (config.autoTestConfig.area != null) {
					config.autoTestConfig.area.maxLat = val;
				}
				val = json.optDouble("radius_lon", -1);
				if (config.autoTestConfig.area != null) {
					config.autoTestConfig.area.maxLon = val;
				}
				// Any nonzero value turns autoStart on; a missing key reads as 0.
				config.autoTestConfig.autoStart = json.optInt("KEY_TASKS_AUTO_START") != 0;
				this.config = config.autoTestConfig;
			}
		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
	}
}
