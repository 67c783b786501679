/*
 * Single-method test that says whether an EventType2 matches.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface Predicate {
    boolean matches(@NotNull EventType2 eventType2);
}
