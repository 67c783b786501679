/*
 * Asynchronous handler for a CacheSnapshot, taking a Continuation the way Kotlin suspending
 * functions do.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventRouter {
    @Nullable
    Object handle(@NotNull CacheSnapshot snapshot, @NotNull Continuation<? super Unit> continuation);
}
