/*
 * Reads nullable Boolean flags by integer code, and accepts a nullable identifier string.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.Nullable;

public interface FlagStore {

    @Nullable Boolean getFlag(int nameCode);

    void setIdentifier(@Nullable String instanceUniqueIdentifier);
}
