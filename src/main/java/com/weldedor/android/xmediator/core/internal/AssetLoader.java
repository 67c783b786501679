/*
 * Declares one suspending initialize call in Kotlin continuation form that completes with Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetLoader {
    @Nullable
    Object initialize(@NotNull Continuation<? super Unit> continuation);
}
