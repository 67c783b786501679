/*
 * Declares two suspending loads for an ad type, one with default settings and one with a float
 * floor, each completing through its own continuation type.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdTypeLoader {
    @Nullable
    Object loadDefault(@NotNull AdType adType, @NotNull DefaultLoadContinuation continuation);

    @Nullable
    Object loadWithFloor(@NotNull AdType adType, float floor, @NotNull FloorLoadContinuation continuation);
}
