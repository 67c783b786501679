/*
 * Declares a callback that is told of a timeout and its duration in milliseconds.
 */
package com.weldedor.android.xmediator.core.internal;

public interface TimeoutListener {
    void onTimeout(long durationMs);
}
