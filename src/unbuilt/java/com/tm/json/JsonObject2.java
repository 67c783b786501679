/*
 * Collects key/value pairs in insertion order and renders them through JsonWriter: each put stores
 * one pair, JsonWritable values write themselves into a child JsonObject2, and toString writes
 * each key then its value. Duplicate keys stay as separate entries.
 */
package com.tm.json;

import com.tm.db.DateUtil;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Mutable accumulator for key/value entries. Output ordering follows
 * insertion order.
 */
public final class JsonObject2 {

    private LinkedList<Pair2<String, Object>> entries = new LinkedList<>();

    public final JsonObject2 put(String key, long value) {
        add(key, value);
        return this;
    }

    /**
     * The writable fills a fresh child object, which becomes the value and is written as a nested
     * block.
     */
    public final JsonObject2 put(String key, JsonWritable value) {
        JsonObject2 nested = new JsonObject2();
        value.writeTo(nested);
        add(key, nested);
        return this;
    }

    /**
     * Items are joined by their string forms, so 1 and 2 with "," give 1,2; a null collection
     * gives an empty joined value.
     */
    public final JsonObject2 putJoined(String key, String delimiter,
            Collection<?> values) {
        final JsonArray array = new JsonArray(delimiter);
        if (values != null) {
            for (Object value : values) {
                array.add(value);
            }
        }
        add(key, array);
        return this;
    }

    /**
     * All elements write into one shared child, so their keys sit side by side in a single nested
     * block.
     */
    public final JsonObject2 put(String key, Collection<? extends JsonWritable> values) {
        add(key, new JsonObject2().putAll(values));
        return this;
    }

    public final JsonObject2 put(String key, boolean value) {
        add(key, value);
        return this;
    }

    /**
     * Unlike the collection put, each element's entries go directly into this object.
     */
    public final JsonObject2 putAll(Collection<? extends JsonWritable> values) {
        if (values != null) {
            for (JsonWritable value : values) {
                value.writeTo(this);
            }
        }
        return this;
    }

    final void writeTo(JsonWriter writer) {
        for (Pair2<String, Object> entry : entries) {
            writer.writeKey(entry.first).writeValue(entry.second);
        }
    }

    public final void add(String key, Object value) {
        entries.add(Pair2.of(key, value));
    }

    public final JsonObject2 putFormatted(String key, long timestamp) {
        final String formatted = DateUtil.formatTimestamp(timestamp);
        add(key, formatted);
        return this;
    }

    @Override
    public final String toString() {
        // Any exception while writing, such as a null key, yields an empty string instead of
        // partial output.
        try {
            final JsonWriter writer = new JsonWriter();
            writeTo(writer);
            return writer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static final class JsonArray {

        StringBuilder body = new StringBuilder();
        private String separator = "#";

        public JsonArray() {
        }

        public JsonArray(String delimiter) {
            separator = delimiter;
        }

        /**
         * The separator goes only between items, so one item gives no separator.
         */
        public final JsonArray add(Object value) {
            if (body.length() > 0) {
                body.append(separator);
            }
            body.append(value);
            return this;
        }

        @Override
        public final String toString() {
            return body.toString();
        }
    }
}
