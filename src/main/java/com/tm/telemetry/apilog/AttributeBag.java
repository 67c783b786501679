/*
 * Keeps named attribute values in insertion order; subclasses store their fields with setAttribute
 * and read them back with casts when serializing.
 */
package com.tm.telemetry.apilog;

import java.util.LinkedHashMap;
import java.util.Map;

class AttributeBag {

    private Map<String, Object> attributes = new LinkedHashMap<>();

    protected final Object getAttribute(String key) {
        if (key != null) {
            return attributes.get(key);
        }
        return null;
    }

    protected final void setAttribute(String key, Object object) {
        attributes.put(key, object);
    }
}
