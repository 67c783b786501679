/*
 * Reads threshold ranges for each category from the "qos" array of a JSON object into four
 * two-element arrays. parseQos is the entry point: it looks up the array and hands it to
 * parseThresholds, and any exception becomes a reported failure and a false result. Each entry
 * names its category in "t" and supplies "w" and "m", which are stored at index 0 and index 1. A
 * field stays null until an entry for its category arrives, and a repeated category replaces the
 * earlier range.
 */
package com.tm.k.qos;

import com.tm.config.CoreMediator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QosThresholds {
	double[] coverageRange = null;
	double[] dataRange = null;
	double[] voiceRange = null;
	double[] signalRange = null;

	/**
	 * Parse the interval qos threshold values.
	 * 
	 * @return false, if the JSONArray is null or contains no array components
	 */
	public final boolean parseThresholds(JSONArray qosJson) throws JSONException {

		if ((qosJson == null) || (qosJson.length() == 0)) {
			return false;
		}

		/* parse each entry into a two-value range */
		new StringBuilder("Parsing JSON::").append(qosJson.toString());
		for (int i = 0; i < qosJson.length(); i++) {
			JSONObject group = qosJson.getJSONObject(i);

			// Missing keys fall back to an empty category, which matches no branch, and to 0.0
			// bounds.
			String t = group.optString("t", "");
			Double maxTemp = group.optDouble("m", 0.0);
			Double minTemp = group.optDouble("w", 0.0);

			if (t.equals("cov")) {
				coverageRange = new double[2];
				coverageRange[0] = minTemp;
				coverageRange[1] = maxTemp;
				// The coverage upper slot holds 1 minus "m", so m = 0.25 with w = 0.1 gives [0.1,
				// 0.75].
				coverageRange[1] = 1.0 - coverageRange[1];

			}

			if (t.equals("sig")) {
				signalRange = new double[2];
				signalRange[0] = minTemp;
				signalRange[1] = maxTemp;
			}

			if (t.equals("data")) {
				dataRange = new double[2];
				dataRange[0] = minTemp;
				dataRange[1] = maxTemp;
			}

			if (t.equals("voice")) {
				voiceRange = new double[2];
				voiceRange[0] = minTemp;
				voiceRange[1] = maxTemp;
			}
		}

		return true;
	}

	public final boolean parseQos(JSONObject json) {
		boolean result = false;
		try {
			if (json.has("qos")) {
				result = parseThresholds(json.getJSONArray("qos"));
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return result;
	}
}
