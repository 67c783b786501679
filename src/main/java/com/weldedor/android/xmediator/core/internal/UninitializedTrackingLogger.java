/*
 * Event listener that logs a warning under the event tracker tag each time an ad opportunity,
 * purchase or app event reaches it, and does nothing else. The event contents are never read; only
 * the event type picks the warning text. Each text comes from a static getter that is passed to
 * the logger as a method reference, not as a ready string.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;

public final class UninitializedTrackingLogger implements EventListener2 {
    public static final String getAdOpportunityWarning() {
        return "AdOpportunity tracking was called before init";
    }

    public static final String getAppEventWarning() {
        return "AppEvent tracking was called before init";
    }

    public static final String getPurchaseWarning() {
        return "Purchase tracking was called before init";
    }

    /**
     * All three overloads follow one pattern: the argument is ignored and only the matching fixed
     * warning is sent at warning level.
     */
    @Override
    public final void onEvent(@NotNull AdOpportunityEvent adOpportunity) {
        XMediatorLogger.INSTANCE.warning(EventTrackerTags.TAG, UninitializedTrackingLogger::getAdOpportunityWarning);
    }

    @Override
    public final void onEvent(@NotNull PurchaseEvent purchaseEvent) {
        XMediatorLogger.INSTANCE.warning(EventTrackerTags.TAG, UninitializedTrackingLogger::getPurchaseWarning);
    }

    @Override
    public final void onEvent(@NotNull AppEvent appEvent) {
        XMediatorLogger.INSTANCE.warning(EventTrackerTags.TAG, UninitializedTrackingLogger::getAppEventWarning);
    }
}
