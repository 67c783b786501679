package com.tm.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part shared by a task's rule and its notification action: the id the event engine matches alarms against.
 * Written from its subclasses (TaskRule, NotificationTaskAction) and EventEngine; read like TaskConfig reads its id.
 */
public class TaskBase {

    public String ruleId;

    TaskBase(JSONObject json) throws JSONException {
        ruleId = json.has("id") ? json.getString("id") : "";
    }
}
