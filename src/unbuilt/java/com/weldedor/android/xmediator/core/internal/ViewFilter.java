/*
 * Contract for a store of cached ads: look one up by value, list all entries, add instances with a
 * boolean result, and set an optional floor.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewFilter {

    @Nullable
    CachedAd findAd(@NotNull InstanceValue instanceValue);

    @NotNull
    List<CacheInfo> getAll();

    boolean addInstances(@NotNull ArrayList instances);

    void setFloor(@Nullable Float floor);
}
