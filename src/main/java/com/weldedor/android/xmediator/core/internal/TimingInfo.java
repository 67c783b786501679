/*
 * Immutable value holding a duration in milliseconds, an enabled flag and an optional retry count.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.Nullable;

public final class TimingInfo {

    public final long durationMillis;
    public final boolean enabled;
    /**
     * May be null, since the constructor accepts any Integer.
     */
    @Nullable
    public final Integer retryCount;

    public TimingInfo(long durationMillis, boolean enabled, Integer retryCount) {
        this.durationMillis = durationMillis;
        this.enabled = enabled;
        this.retryCount = retryCount;
    }

}
