/*
 * Implements the suspend-style track call without sending the event. When the toggle is off, it
 * returns at once. Otherwise it logs a warning that names the event. Both paths return Unit
 * directly and never suspend.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdOpportunityEventTracker implements AdOpportunityTracker {
    @Override
    @Nullable
    public final Object track(@NotNull AdOpportunityEvent adOpportunityEvent, @NotNull Continuation<? super Unit> continuation) {
        if (!XMediatorToggles.INSTANCE.isAdOpportunityEventTrackerEnabled()) {
            return Unit.INSTANCE;
        }
        XMediatorLogger.INSTANCE.warning(TrackingLogTags.TAG, () -> "Service not initialized, event not tracked: " + adOpportunityEvent);
        return Unit.INSTANCE;
    }
}
