/*
 * Adapts a LoadResult2 to the DataProvider contract; getSnapshot always returns the exact object
 * given to the constructor.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class AdWrapper implements DataProvider {

    @NotNull
    public final LoadResult2 loadResult;

    public AdWrapper(@NotNull LoadResult2 loadResult) {
        this.loadResult = loadResult;
    }

    @Override
    @NotNull
    public final LoadResult2 getSnapshot() {
        return this.loadResult;
    }
}
