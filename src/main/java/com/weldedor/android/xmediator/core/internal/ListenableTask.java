/*
 * Task contract for adding listeners, checking whether the task runs and stopping it; reset does
 * nothing by default.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface ListenableTask {
    void addListener(@NotNull Function1 listener);

    default void reset() {}

    boolean isRunning();

    void stop();
}
