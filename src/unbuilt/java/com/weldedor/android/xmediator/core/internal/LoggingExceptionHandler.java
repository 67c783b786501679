/*
 * Coroutine exception handler that logs each uncaught failure as a warning through the owning
 * NativeAutorefresher's logger and does not rethrow it.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final NativeAutorefresher owner;

    /**
     * The key must be CoroutineExceptionHandler's key, or the coroutine context will not find this
     * handler.
     */
    public LoggingExceptionHandler(CoroutineExceptionHandler.Key key, NativeAutorefresher owner) {
        super(key);
        this.owner = owner;
    }

    @Override  // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext context, Throwable exception) {
        this.owner.logger.log(Level.WARN, new NativeExceptionMessage(exception));
    }
}
