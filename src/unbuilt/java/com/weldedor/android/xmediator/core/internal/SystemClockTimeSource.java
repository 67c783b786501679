/*
 * Clock backed by SystemClock.uptimeMillis, which counts milliseconds since boot, not counting
 * deep sleep.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.SystemClock;

public final class SystemClockTimeSource implements Clock {
    @Override  // com.weldedor.android.xmediator.core.internal.Clock
    public final long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
