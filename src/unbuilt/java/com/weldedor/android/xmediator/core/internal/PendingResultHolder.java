/*
 * Holds at most one pending RoundTripMetric in a static atomic reference shared through the
 * singleton. store replaces any earlier value. take returns it and clears it in one atomic step,
 * so a second take with no store in between returns null.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PendingResultHolder implements PendingResultStore {
    public static final PendingResultHolder INSTANCE = new PendingResultHolder();

    public static final AtomicReference<RoundTripMetric> pending = new AtomicReference<>(null);

    @Override
    public void store(@NotNull RoundTripMetric result) {
        pending.set(result);
    }

    // Returns the stored value and clears it.
    @Override
    @Nullable
    public RoundTripMetric take() {
        return pending.getAndSet(null);
    }
}
