/*
 * Builds an ImpressionTracker for a session id. Each call creates a new DispatcherProvider and a
 * new CoroutineScope on its main dispatcher, then passes both along with the id. A null id throws
 * at getClass().
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/** Internal session factory. */
public final class SessionFactory implements ImpressionTrackerFactory {

    @Override
    @NotNull
    public final ImpressionTracker create(@NotNull String sessionId) {
        sessionId.getClass();
        DispatcherProvider dispatcherProvider = new DispatcherProvider();
        return new ImpressionTracker(
            kotlinx.coroutines.CoroutineScopeKt.CoroutineScope((kotlin.coroutines.CoroutineContext) dispatcherProvider.mainDispatcher.getValue()),
            dispatcherProvider,
            sessionId
        );
    }
}
