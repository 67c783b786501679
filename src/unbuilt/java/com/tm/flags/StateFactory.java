/*
 * Builds the state subclass that matches a stored JSON object's type ordinal and fills it through
 * fromJson; null input, a missing type key or any other type gives null.
 */
package com.tm.flags;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateFactory {

	public static PersonalizationState createFromJson(JSONObject json) {
		PersonalizationState result = null;

		if (json != null && json.has("t")) {
			int tmpType = 0;
			try {
				// If the type cannot be read as an int, tmpType stays 0, the NONE ordinal, and no
				// state is built.
				tmpType = (json.getInt("t"));
			} catch (JSONException e) {
				StateFactory.class.getSimpleName();
				e.getMessage();
			}

			if (tmpType == PersonalizationState.StateType.USER_ONLY.ordinal()) {
				result = new UserOnlyState();
			} else if (tmpType == PersonalizationState.StateType.GROUP.ordinal()) {
				result = new GroupState();
			}

			if (result != null) {
				result.fromJson(json);
			}
		}
		return result;
	}

}
