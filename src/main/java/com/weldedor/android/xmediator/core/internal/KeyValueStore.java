/*
 * Declares a string-keyed store that can record a timestamp and report whether one exists.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface KeyValueStore {
    boolean hasTimestamp(@NotNull String key);
    void putTimestamp(@NotNull String key, long timestamp);
}
