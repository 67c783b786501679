/*
 * Bundles a UUID generator, a system clock time source and a CachePackDao under the fields store,
 * cache and tracker; the int argument does not change what is built.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class Dependencies {

    @NotNull
    public final Describable store;

    @NotNull
    public final Clock cache;

    @NotNull
    public final CachePackDao tracker;

    public Dependencies() {
        this(0);
    }

    public Dependencies(int i) {
        Describable describable = new UuidGenerator();
        Clock clock = new SystemClockTimeSource();
        CachePackDao cachePackDao = new CachePackDao();
        this.store = describable;
        this.cache = clock;
        this.tracker = cachePackDao;
    }
}
