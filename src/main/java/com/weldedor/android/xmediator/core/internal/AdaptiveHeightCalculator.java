/*
 * Declares how a context and an ad width in dp become an optional ad height, with an optional
 * fallback height in dp.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdaptiveHeightCalculator {
    @Nullable
    Integer calculateAdaptiveHeight(@NotNull Context context, int adWidthDp, @Nullable Integer fallbackHeightDp);
}
