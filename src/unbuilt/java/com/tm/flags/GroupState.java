/*
 * Adds an optional format id to a personalization state. The id is written under the "fmtId" key
 * in JSON after the base fields, and in the text description after the base details. An empty id
 * is left out of both.
 */
package com.tm.flags;

import android.text.TextUtils;

import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

final public class GroupState extends PersonalizationState {

	/**
	 * Empty means no format id, and it stays empty unless fromJson finds an "fmtId" entry.
	 */
	private String formatId = "";

	public GroupState() {
		this.type = StateType.GROUP;
	}

	@Override
	final JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			if (!TextUtils.isEmpty(this.formatId)) {
				json.put("fmtId", formatId);
			}
		} catch (JSONException e) {

			CoreMediator.reportException(e);

		}
		return json;
	}

	@Override
	final protected void appendDetails(StringBuilder stringBuilder) {
		if (stringBuilder == null) {
			return;
		}
		if (!TextUtils.isEmpty(this.formatId)) {
			stringBuilder.append("fmtId{");
			stringBuilder.append(this.formatId);
			stringBuilder.append("}");
		}
	}

	@Override
	public final void fromJson(JSONObject json) {
		super.fromJson(json);
		try {
			if (json.has("fmtId")) {
				formatId = json.getString("fmtId");
			}
		} catch (JSONException e) {

			CoreMediator.reportException(e);

		}
	}

}
