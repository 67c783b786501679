package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Logging abstraction taking a level, a category and a lazily built message.
 */
public interface LogSink {
    /**
     * Callers must not rely on lazyMessage being invoked; each implementation decides that.
     */
    void write(@NotNull Level level, @NotNull String category, @NotNull Function0 lazyMessage);
}
