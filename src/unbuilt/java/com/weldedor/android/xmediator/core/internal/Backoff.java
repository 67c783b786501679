/*
 * Timer for a retry delay that grows: start() records a start time, and getElapsedMillis reports
 * how much of the current delay remains. The delayPending flag links them. Only reset, or a
 * getElapsedMillis call that sees zero remaining, clears it, and the delay grows only on a start()
 * made while it is clear.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Backoff implements ElapsedTimer {
    @NotNull
    public final BackoffPolicy policy;
    @NotNull
    public final Clock clock;
    public long currentDelay;
    public boolean delayPending;
    @Nullable
    public Long startTime;

    public Backoff(@NotNull BackoffPolicy policy) {
        super();
        this.policy = policy;
        this.clock = new DefaultClock();
        this.currentDelay = policy.initialDelay;
    }

    @Override  // com.weldedor.android.xmediator.core.internal.ElapsedTimer
    public final long getElapsedMillis() {
        Long startTime = this.startTime;
        if(startTime != null) {
            // Started at uptime 5000 with delay 2000, a call at 6500 returns 500 and a call at
            // 7200 returns 0.
            long remaining = Math.max(0L, ((long)startTime) + this.currentDelay - this.clock.uptimeMillis());
            if(remaining == 0L) {
                this.delayPending = false;
            }
            return remaining;
        }
        this.delayPending = false;
        return this.clock.uptimeMillis();
    }

    @Override  // com.weldedor.android.xmediator.core.internal.ElapsedTimer
    public final void reset() {
        this.currentDelay = this.policy.initialDelay;
        this.startTime = null;
        this.delayPending = false;
    }

    @Override  // com.weldedor.android.xmediator.core.internal.ElapsedTimer
    public final void start() {
        // The first start keeps the initial delay. With initial 1000, multiplier 2, maxSteps 3,
        // and each expiry observed between starts, the delays run 1000, 2000, 4000, 8000, then
        // stay at 8000.
        if(this.startTime == null) {
            this.delayPending = true;
        }
        else if(!this.delayPending) {
            // grow the delay by the multiplier, capped at multiplier^maxSteps times the initial delay
            this.currentDelay = (long)Math.min(this.currentDelay * this.policy.multiplier * 1.0, Math.pow(this.policy.multiplier, this.policy.maxSteps) * this.policy.initialDelay);
            this.delayPending = true;
        }
        this.startTime = this.clock.uptimeMillis();
    }
}
