/*
 * Reads a notification task's ticker text, title, summary, content, link, tone flag and optional
 * button action from JSON after the superclass constructor runs.
 */
package com.tm.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action performed when opening the notification (optional)
 */
public final class NotificationTaskAction extends TaskBase {

	public String tickerText;
	public String title;
	public String summary;
	public String content;
	/**
	 * True only when notif_tone is present and equals 1.
	 */
	public boolean tone;
	public String url;
	/**
	 * Stays null when notif_action is absent.
	 */
	public TaskButtonAction action;

	/**
	 * Absent text keys become empty strings, so those fields are never null.
	 */
	NotificationTaskAction(JSONObject json) throws JSONException {
		super(json);
		// ticker text
		tickerText = json.has("notif_ticker_text") ? json.getString("notif_ticker_text") : "";
		// Title
		title = json.has("notif_title") ? json.getString("notif_title") : "";
		// summary
		summary = json.has("notif_summary") ? json.getString("notif_summary") : "";
		// content
		content = json.has("content") ? json.getString("content") : "";
		// url
		url = json.has("url") ? json.getString("url") : "";
		// tone
		tone = json.has("notif_tone") && json.getInt("notif_tone") == 1;
		// task action
		action = json.has("notif_action") ? new TaskButtonAction(json.getJSONObject("notif_action"))
				: null;
	}
}
