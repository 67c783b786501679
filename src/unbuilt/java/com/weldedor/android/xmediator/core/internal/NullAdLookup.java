/*
 * Provides a shared AdByIdProvider that finds nothing: getById returns null for every id passed
 * in.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullAdLookup implements AdByIdProvider {
    public static final NullAdLookup INSTANCE = new NullAdLookup();

    @Override
    @Nullable
    public AdObject getById(@NotNull String id) {
        return null;
    }
}
