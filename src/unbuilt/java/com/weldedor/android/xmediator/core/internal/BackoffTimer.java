/*
 * Tracks an exponential backoff delay. The first start uses the base delay, and each later start
 * before a reset multiplies the delay by the policy factor, capped at factor^maxExponent times the
 * base. Once started, getElapsedMillis reports the time left until startedAt plus the delay,
 * floored at zero. reset restores the base delay and clears the start.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackoffTimer implements ElapsedTimer2 {
    @NotNull public final Clock clock;
    public long currentDelay;
    @NotNull public final BackoffPolicy2 policy;
    @Nullable public Long startedAt;

    public BackoffTimer(BackoffPolicy2 policy) {
        this.clock = new SystemClock2();
        this.policy = policy;
        this.currentDelay = policy.baseDelayMillis;
    }

    @Override
    public final long getElapsedMillis() {
        if (startedAt != null) {
            return Math.max(0L, startedAt + currentDelay - clock.nowMillis());
        } else {
            return startedAt = clock.nowMillis();
        }
    }

    @Override
    public final void start() {
        if (startedAt != null) {
            // For example, with base 1000, factor 2 and maxExponent 3 the cap is 8000, so
            // successive starts give 1000, 2000, 4000, 8000, 8000.
            currentDelay = (long) Math.min(currentDelay * policy.factor * 1.0, Math.pow(policy.factor, policy.maxExponent) * policy.baseDelayMillis);
        }
        startedAt = clock.nowMillis();
    }

    @Override
    public final void reset() {
        currentDelay = policy.baseDelayMillis;
        startedAt = null;
    }
}
