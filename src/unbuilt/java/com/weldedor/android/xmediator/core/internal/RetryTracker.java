/*
 * Tracks counts of attempts, successes and failures, plus first and last load durations. All
 * counts start at zero and both durations at null. The constructor records a clock and a start
 * time.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.SystemClock;

import kotlin.time.Duration;
import kotlin.time.DurationUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RetryTracker {
    @NotNull
    public final Clock stateStore;
    public final long startMillis;
    public int attempts;
    public int successes;
    public int failures;
    @Nullable
    public Duration firstLoadTime;
    @Nullable
    public Duration lastLoadTime;

    public RetryTracker() {
        // The clock comes from the shared ServiceLocator and is cast to SystemClockTimeSource; a
        // value of any other type there throws ClassCastException.
        SystemClockTimeSource clock = (SystemClockTimeSource) ServiceLocator.systemClock.getValue();
        this.stateStore = clock;
        // Based on SystemClock.uptimeMillis, which does not advance while the device is in deep
        // sleep.
        this.startMillis = kotlin.time.e.D(SystemClock.uptimeMillis(), DurationUnit.MILLISECONDS);
    }

}
