/*
 * Holds state for a delayed job: a coroutine scope and a DispatcherProvider. delayMillis starts at
 * 1000, and job and callback start null until assigned.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DelayedTask {
    @NotNull
    public final kotlinx.coroutines.n0 scope;
    @NotNull
    public final DispatcherProvider settings;
    public long delayMillis;
    @Nullable
    public kotlinx.coroutines.z1 job;
    @Nullable
    public kotlin.jvm.functions.l callback;

    public DelayedTask(@NotNull kotlinx.coroutines.n0 scope, @NotNull DispatcherProvider settings) {
        super();
        this.scope = scope;
        this.settings = settings;
        this.delayMillis = 1000;
    }

}
