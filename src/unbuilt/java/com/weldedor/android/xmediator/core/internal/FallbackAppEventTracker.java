/*
 * Stands in as an AppEventTracker that records nothing. When the app-event tracker toggle is on,
 * each track call logs a warning naming the event. It then returns kotlin.h0.a straight away,
 * without suspending, so callers carry on as if the event had been tracked.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FallbackAppEventTracker implements AppEventTracker {

    @Nullable
    @Override
    public Object track(
            @NotNull AppEvent appEvent,
            @NotNull kotlin.coroutines.f<? super kotlin.h0> continuation
    ) {
        // When the toggle is off, the call is completely silent.
        if (XMediatorToggles.INSTANCE.isAppEventTrackerEnabled()) {
            XMediatorLogger.INSTANCE.warning(
                    AppEventLogCategory.tag,
                    () -> notInitializedMessage(appEvent)
            );
        }

        return kotlin.h0.a;
    }

    /**
     * Builds the warning text from the event's toString output.
     */
    public static String notInitializedMessage(AppEvent appEvent) {
        return "AppEventTracker is not initialized, but trying to track " + appEvent + ".";
    }
}
