/*
 * Holds a fixed start and end time in milliseconds plus a mutable cursor that starts at zero.
 */
package com.weldedor.android.xmediator.core.internal;

public final class TimeRange {
    public final long startMillis;
    public final long endMillis;
    public long cursor;

    public TimeRange(final long startMillis, final long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
