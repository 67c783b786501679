/*
 * Declares a restartable stopwatch: start it, read elapsed milliseconds, reset it.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ElapsedTimer2 {
    void start();

    long getElapsedMillis();

    void reset();
}
