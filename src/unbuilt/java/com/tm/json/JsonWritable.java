package com.tm.json;

/**
 * Implemented by objects that know how to write themselves into a
 * {@link JsonObject2}.
 */
public interface JsonWritable {

    /**
     * Implementations add their entries to the given object through its put methods.
     */
    void writeTo(JsonObject2 object);
}
