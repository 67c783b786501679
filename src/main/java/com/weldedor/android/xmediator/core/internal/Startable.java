/*
 * Declares a start and stop lifecycle pair for a component.
 */
package com.weldedor.android.xmediator.core.internal;

public interface Startable {
    void start();

    void stop();
}
