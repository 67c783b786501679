/*
 * Looks up an ad entry by its string id; the result is nullable, so callers must handle a missing
 * entry.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdByIdProvider {

    @Nullable
    AdEntry getById(@NotNull String id);
}
