/*
 * Holds one stored response: its raw JSON text, the time it was stored and a status pair of
 * numeric code and message. The JSON is kept as text and parsed only when toJsonObject is called,
 * so malformed content only fails at that point.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CachedResponse {
    
    public long timestamp;
    public String json;
    public StatusInfo status;

    /**
     * The status object is built here from the code and message, so getStatus on a freshly built
     * instance never returns null.
     */
    public CachedResponse(String json, int code, String message, long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
        status = new StatusInfo(code, message);
    }

    public final StatusInfo getStatus() {
        return status;
    }

    /**
     * A null or empty json gives a new empty JSONObject instead of a parse error. Non-empty text
     * that is not a JSON object throws JSONException.
     */
    public final JSONObject toJsonObject() throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            return new JSONObject(json);
        }
        return new JSONObject();
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getJson() {
        return this.json;
    }

    public static final class StatusInfo {

        public int code;
        public String message;
        
        public StatusInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getMessage() {
            return this.message;
        }
    }
}
