/*
 * Predicate that matches an event type only when the given list contains it, by the list's
 * contains check; an empty list matches nothing.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MediatorWhitelist implements Predicate {

    @NotNull
    public final List<EventType2> mediators;

    public MediatorWhitelist(@NotNull List<? extends EventType2> mediators) {
        this.mediators = (List<EventType2>) mediators;
    }

    @Override
    public final boolean matches(@NotNull EventType2 eventType) {
        return this.mediators.contains(eventType);
    }
}
