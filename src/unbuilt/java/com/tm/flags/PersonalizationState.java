/*
 * Holds one personalization setting: its type, toggle, creation time and flags. It turns these
 * into a JSON object with short keys and into a braced text description, and subclasses add their
 * own JSON fields and description details. Enum ordinals are what get stored, so reordering
 * ToggleState or StateType changes the meaning of saved data. Two states are equal when their type
 * and timestamp match.
 */
package com.tm.flags;

import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersonalizationState {

	private String stateKey = "s";
	private String resKey = "res";
	private String timestampKey = "ts";

	private String feature2Key = "y2";
	private String feature3Key = "y3";
	private String feature1Key = "y1";

	public enum ToggleState {
		OFF_MANUAL,
		OFF_REMOTE,
		ON,
		UPDATED,
	}

	public enum StateType {
		NONE,
		USER_ONLY,
		GROUP,
	}

	public StateType type = StateType.NONE;
	/**
	 * Set from the primary counter at construction and replaced by the stored value when read from
	 * JSON; describe formats it as a date.
	 */
	private long timestamp = 0L;

	public ToggleState state = ToggleState.OFF_MANUAL;

	boolean resEnabled = false;
	public boolean feature2Enabled = false;
	public boolean feature3Enabled = false;
	public boolean feature1Enabled = false;

	public String sessionId = "";

	PersonalizationState() {
		timestamp = SystemInfo.getPrimaryCounter();
	}

	/**
	 * Flags are written only when true, so a missing key means false for a fresh object read back;
	 * type, timestamp and toggle are always written.
	 */
	JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("t", type.ordinal());
			ret.put(timestampKey, timestamp);
			ret.put(stateKey, state.ordinal());

			if (resEnabled) {
				ret.put(resKey, 1);
			}

			if (feature2Enabled) {
				ret.put(feature2Key, 1);
			}

			if (feature1Enabled) {
				ret.put(feature1Key, 1);
			}

			if (feature3Enabled) {
				ret.put(feature3Key, 1);
			}

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}

		return ret;
	}

	void fromJson(JSONObject json) {
		// Keys missing from the object leave the current values; a JSON read error stops reading
		// at that key and is reported, keeping the fields already read.
		try {
			if (json.has("t")) {
				type = StateType.values()[json.getInt("t")];
			}
			if (json.has(timestampKey)) {
				timestamp = json.getLong(timestampKey);
			}
			if (json.has(feature2Key)) {
				feature2Enabled = (json.getInt(feature2Key) == 1);
			}
			if (json.has(feature1Key)) {
				feature1Enabled = (json.getInt(feature1Key) == 1);
			}
			if (json.has(feature3Key)) {
				feature3Enabled = (json.getInt(feature3Key) == 1);
			}
			if (json.has(stateKey)) {
				state = ToggleState.values()[json.getInt(stateKey)];
			}
			if (json.has(resKey)) {
				resEnabled = (json.getInt(resKey) == 1);
			}
		} catch (JSONException e) {

			CoreMediator.reportException(e);

		}

	}

	final String describe() {
		// Writes a version marker, the formatted timestamp, the type ordinal, the three feature
		// flags, the toggle ordinal and the res flag as 1 or 0, then the subclass details before
		// the closing brace. For example, a fresh UserOnlyState gives type{1}, state{0} and all
		// flags 0.
		final StringBuilder stringBuilder = new StringBuilder(1024);
		stringBuilder.append("{v{3}");

		stringBuilder.append("acTs{");
		stringBuilder.append(DateUtil.formatDate(new Date(timestamp)));
		stringBuilder.append("}");

		stringBuilder.append("type{");
		stringBuilder.append(type.ordinal());
		stringBuilder.append("}");

		stringBuilder.append("y1En{");
		stringBuilder.append(feature1Enabled ? 1 : 0);
		stringBuilder.append("}");

		stringBuilder.append("y2En{");
		stringBuilder.append(feature2Enabled ? 1 : 0);
		stringBuilder.append("}");

		stringBuilder.append("y3En{");
		stringBuilder.append(feature3Enabled ? 1 : 0);
		stringBuilder.append("}");

		stringBuilder.append("state{");
		stringBuilder.append(state.ordinal());
		stringBuilder.append("}");

		stringBuilder.append("res{");
		stringBuilder.append(resEnabled ? 1 : 0);
		stringBuilder.append("}");

		appendDetails(stringBuilder);

		stringBuilder.append("}");
		return stringBuilder.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PersonalizationState) {
			PersonalizationState pState = (PersonalizationState) o;
			return pState.timestamp == timestamp && pState.type == type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields equals compares, folding the long timestamp into an int, so
		// equal states hash alike.
		return (type.hashCode() * 31 + (int) (timestamp ^ (timestamp >>> 32)));
	}

	protected abstract void appendDetails(StringBuilder stringBuilder);
}
