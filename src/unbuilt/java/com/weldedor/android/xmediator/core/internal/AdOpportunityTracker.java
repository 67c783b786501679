/*
 * Takes an ad opportunity event and a coroutine continuation, and returns a nullable Object
 * through a continuation-passing track call.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdOpportunityTracker {
    @Nullable
    Object track(@NotNull AdOpportunityEvent adOpportunityEvent, @NotNull kotlin.coroutines.f<? super kotlin.h0> continuation);
}
