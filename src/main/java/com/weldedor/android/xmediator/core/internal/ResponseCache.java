/*
 * Holds one process-wide thread-safe map from string keys to maps of named values, reachable by
 * any code through a static field.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class ResponseCache {
    /**
     * ConcurrentHashMap rejects null keys and values, so entries with a null map cannot be stored
     * here.
     */
    @NotNull
    public static final ConcurrentHashMap<String, Map<String, Object>> entries = new ConcurrentHashMap<>();

}
