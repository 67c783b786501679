/*
 * Reads deletion criteria from task JSON on top of the common TaskConfig fields: a type, name, id,
 * time range and state.
 */
package com.tm.task;

import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteTask extends TaskConfig {

	public String typeDel;
	public String nameDel;
	public String idDel;
	public long startLongDel;
	public long endLongDel;
	public int stateDel;

	/**
	 * Constructor make TASKConfig object from JSONObject
	 * 
	 * @param json
	 *            DeleteTask JSON
	 */
	public DeleteTask(JSONObject json) {
		super(json);

		try {
			typeDel = json.has("type_del") ? json.getString("type_del") : "";
			nameDel = json.has("name_del") ? json.getString("name_del") : "";
			idDel = json.has("id_del") ? json.getString("id_del") : "";
			startLongDel = json.has("start_long_del") ? json.getLong("start_long_del") : 0;
			endLongDel = json.has("end_long_del") ? json.getLong("end_long_del") : 0;
			// Missing keys give empty strings, zero times and a state of -1; if a read throws, the
			// remaining fields keep Java defaults, so stateDel would then be 0.
			stateDel = json.has("state_del") ? json.getInt("state_del") : -1;
		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
	}
}
