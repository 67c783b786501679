package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.BannerDebugLogCategory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler for Banner internal coroutines.
 *
 * Logs uncaught exceptions from coroutines launched in the [Banner] scope.
 *
 * @param key [kotlinx.coroutines.CoroutineExceptionHandler.Key] identifying this handler in the coroutine context.
 */
class BannerExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * This only logs. Set in the coroutine context, it receives uncaught exceptions from
     * coroutines in that scope, and nothing here rethrows them.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        XMediatorLogger.error(BannerDebugLogCategory.tag, BannerExceptionLogMessage(exception))
    }
}
