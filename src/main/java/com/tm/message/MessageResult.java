/*
 * Holds a message's key and value, both empty by default, plus an optional JSON object that
 * hasJson reports as present when non-null.
 */
package com.tm.message;

import org.json.JSONObject;

public final class MessageResult {
    public JSONObject json;
    public String key;
    public String value;

    MessageResult() {
        this("", "");
    }

    private MessageResult(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    public final boolean hasJson() {
        return json != null;
    }
}
