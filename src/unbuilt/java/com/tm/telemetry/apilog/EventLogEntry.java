/*
 * An API log event whose fields live in the attribute bag and are written as a JSON object under
 * the key "e".
 */
package com.tm.telemetry.apilog;

import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

final class EventLogEntry extends AttributeBag implements JsonWritable {

    private EventLogEntry(EventType eventType, long timestamp, String category, String message) {

        setAttribute("event.type", eventType.label);
        setAttribute("event.timestamp", timestamp);
        setAttribute("event.category", category);
        setAttribute("event.message", message);
    }

    /**
     * This is the only non-private constructor, so every instance has the duration that writeTo
     * unboxes.
     */
    EventLogEntry(EventType eventType, long timestamp, String category, String message, long duration) {
        this(eventType, timestamp, category, message);
        setAttribute("event.duration", duration);
    }

    @Override
    public final void writeTo(JsonObject2 message) {
        // The type is stored as its label and mapped back through fromLabel, so the output carries
        // label text such as "api".
        JsonObject2 e = new JsonObject2().putFormatted("event.timestamp", (Long) getAttribute("event.timestamp"));
        e.add("event.category", (String) getAttribute("event.category"));
        e.add("event.type", EventType.fromLabel((String) getAttribute("event.type")).toString());
        e.add("event.message", (String) getAttribute("event.message"));
        e.put("event.duration", ((Long) getAttribute("event.duration")).longValue());
        message.add("e", e);
    }

    enum EventType {
        UNSPECIFIED("unspecified"),
        API_CALL("api");

        private String label;

        EventType(String label) {
            this.label = label;
        }

        /**
         * Matches labels ignoring case; a null or unrecognised label yields UNSPECIFIED.
         */
        static EventType fromLabel(String label) {

            EventType[] all = values();
            for (EventType type : all) {
                if (type.label.equalsIgnoreCase(label)) {
                    return type;
                }
            }

            return UNSPECIFIED;
        }

        @Override
        public final String toString() {
            return label;
        }
    }
}
