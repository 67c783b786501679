/*
 * Records each system memory signal as lastTrimLevel and then passes the level to a listener.
 * Callbacks arrive only after register adds this object to the application, and no method here
 * unregisters it. onConfigurationChanged is left empty, so configuration changes are ignored.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class MemoryTrimListener implements ComponentCallbacks2 {

    @NotNull
    public final Application application;

    @NotNull
    public final Function1 listener;

    /**
     * Holds -1 until the first callback; volatile so that a read from another thread sees the
     * latest level.
     */
    public volatile int lastTrimLevel;

    public MemoryTrimListener(@NotNull Application application, @NotNull Function1 listener) {
        this.application = application;
        this.listener = listener;
        this.lastTrimLevel = -1;
    }

    public final void register() {
        this.application.registerComponentCallbacks(this);
    }

    @Override
    public final void onConfigurationChanged(@NotNull Configuration newConfig) {
    }

    @Override
    @kotlin.e
    public final void onLowMemory() {
        // Low memory is reported as level 80, the value of
        // ComponentCallbacks2.TRIM_MEMORY_COMPLETE, so the listener handles both callbacks through
        // one integer path.
        this.lastTrimLevel = 80;
        this.listener.invoke(80);
    }

    @Override
    public final void onTrimMemory(int level) {
        this.lastTrimLevel = level;
        this.listener.invoke(level);
    }
}
