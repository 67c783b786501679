/*
 * Declares a keyed entry point that runs a suspending block; the trailing Continuation parameter
 * and nullable Object return follow Kotlin's calling convention for suspend functions, where the
 * return may be a suspension marker instead of a result.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScopedExecutor {
    @Nullable
    Object execute(@NotNull String key, @NotNull Function1<? super Continuation<? super Unit>, ? extends Object> block, @NotNull Continuation<? super Unit> action);
}
