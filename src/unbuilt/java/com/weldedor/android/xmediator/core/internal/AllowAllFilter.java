/*
 * A Predicate over event types that accepts every EventType, so nothing is filtered out.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class AllowAllFilter implements Predicate {
    @Override  // com.weldedor.android.xmediator.core.internal.Predicate
    public final boolean matches(@NotNull EventType eventType) {
        return true;
    }
}
