/*
 * Declares app-foreground tracking: attach to an Application, ask for the current state, observe
 * it through a flow value, or suspend with an optional timeout until a Boolean result.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ForegroundWatcher {
    void attach(@NotNull Application application);
    boolean isForeground();
    @NotNull
    kotlinx.coroutines.flow.r0 getForegroundFlow();
    @Nullable
    Object awaitForeground(@Nullable Duration timeout, @NotNull Continuation<? super Boolean> action);
}
