/*
 * Creates an ad instance for an ad type and an optional name, always returning a non-null
 * BlockingDecision.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdInstanceFactory {

    @NotNull
    BlockingDecision createAdInstance(@NotNull AdType adType, @Nullable String name);
}
