/*
 * Holder with final fields for a list of snapshot entries, a timestamp and a TimingInfo config,
 * all set once in the constructor.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CacheSnapshot {
    @NotNull
    public final List<SnapshotEntry> items;
    public final long timestamp;
    @NotNull
    public final TimingInfo config;

    public CacheSnapshot(@NotNull List items, long timestamp, @NotNull TimingInfo config) {
        this.items = items;
        this.timestamp = timestamp;
        this.config = config;
    }
}
