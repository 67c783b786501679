/*
 * Singleton load-event handler whose onEvent ignores every cache-hit event.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class NoOpListener implements LoadEventHandler {

    @NotNull
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public final void onEvent(@NotNull CacheHitEvent cacheHitEvent) {
    }
}
