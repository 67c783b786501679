/*
 * A timestamped message with an extra string, written as an object under "e" that holds timestamp,
 * message and extras.
 */
package com.tm.telemetry.apilog;

import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

public final class MessageLogEntry extends AttributeBag implements JsonWritable {

    public MessageLogEntry(long timestamp, String message, String extra) {
        setAttribute("timestamp", timestamp);
        setAttribute("message", message);
        setAttribute("extras", extra);
    }

    @Override
    public final void writeTo(JsonObject2 message) {
        // The timestamp is written with putFormatted, and the message and extras with add, each
        // under the key it was stored with.
        JsonObject2 e = new JsonObject2().putFormatted("timestamp", (Long) getAttribute("timestamp"));
        e.add("message", (String) getAttribute("message"));
        e.add("extras", (String) getAttribute("extras"));
        message.add("e", e);
    }
}
