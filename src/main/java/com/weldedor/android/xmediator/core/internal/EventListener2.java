/*
 * Declares one callback name overloaded for three event kinds, so a single listener receives ad
 * opportunity, app and purchase events.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

import org.jetbrains.annotations.NotNull;

public interface EventListener2 {
    void onEvent(@NotNull AdOpportunityEvent event);

    void onEvent(@NotNull AppEvent event);

    void onEvent(@NotNull PurchaseEvent event);
}
