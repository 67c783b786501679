/*
 * Records at construction, through the stored clock function, the milliseconds since boot from
 * SystemClock.elapsedRealtime, a clock that keeps counting through deep sleep.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.SystemClock;

import org.jetbrains.annotations.NotNull;

public final class ElapsedTimer {

    @NotNull
    public final kotlin.jvm.functions.a clock;
    public final long startMillis;

    public ElapsedTimer(int i) {
        kotlin.jvm.functions.a clockFunction = ElapsedTimer::clock$lambda$0;
        this.clock = clockFunction;
        this.startMillis = ((Number) this.clock.invoke()).longValue();
    }

    public static final long clock$lambda$0() {
        return SystemClock.elapsedRealtime();
    }
}
