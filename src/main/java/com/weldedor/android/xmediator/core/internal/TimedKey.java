/*
 * Mutable record pairing a key and its ttl; lastAccess starts at zero until assigned.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class TimedKey {
    public long lastAccess;
    @NotNull
    public final String key;
    public final long ttl;

    public TimedKey(@NotNull String key, long ttl) {
        this.key = key;
        this.ttl = ttl;
    }
}
