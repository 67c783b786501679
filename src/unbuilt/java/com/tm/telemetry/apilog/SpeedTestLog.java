/*
 * Collects message log entries and writes them under "SpeedTestLog" in an object that also carries
 * a version field v of 1. hasEvents lets callers skip an empty log.
 */
package com.tm.telemetry.apilog;

import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

import java.util.ArrayList;
import java.util.List;

public final class SpeedTestLog implements JsonWritable {

    public List<MessageLogEntry> events = new ArrayList<>(715);

    @Override
    public final void writeTo(JsonObject2 message) {

        JsonObject2 root = new JsonObject2();
        root.put("v", 1L);
        root.putAll(events);

        message.add("SpeedTestLog", root);
    }

    public final boolean hasEvents() {
        return !events.isEmpty();
    }
}
