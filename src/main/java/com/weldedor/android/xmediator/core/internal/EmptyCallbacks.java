/*
 * Implements Startable with start and stop methods that do nothing.
 */
package com.weldedor.android.xmediator.core.internal;

public final class EmptyCallbacks implements Startable {

    @Override
    public final void stop() {
    }

    @Override
    public final void start() {
    }
}
