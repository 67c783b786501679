/*
 * Gathers the SDK's shared dispatchers, coroutine scope factories and a main-thread runner. Each
 * create*Scope method delegates to createScope, which combines a new SupervisorJob, the chosen
 * dispatcher and an exception handler. That handler logs uncaught failures and forwards them to
 * the SDK's error telemetry when an SDK instance exists. runOnMain uses a Handler on the main
 * Looper, which is built lazily on first use.
 */
package io.cloudx.sdk.internal.util

import android.os.Handler
import android.os.Looper

import androidx.annotation.RestrictTo

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ThreadUtils {

    val MainDispatcher: CoroutineDispatcher = Dispatchers.Main
    /**
     * The immediate variant skips re-dispatching when the caller is already on the main thread.
     * The lazy delegate means it is not resolved until first access.
     */
    val MainImmediateDispatcher: CoroutineDispatcher by lazy { Dispatchers.Main.immediate }
    val IODispatcher: CoroutineDispatcher = Dispatchers.IO

    fun createIOScope(tag: String): CoroutineScope = createScope(tag, IODispatcher)

    fun createMainImmediateScope(tag: String): CoroutineScope = createScope(tag, MainImmediateDispatcher)

    fun createMainScope(tag: String): CoroutineScope = createScope(tag, MainDispatcher)

    // Scope with a SupervisorJob; uncaught exceptions are logged and reported to telemetry.
    internal fun createScope(tag: String, dispatcher: CoroutineDispatcher = MainDispatcher): CoroutineScope {
        val handler = object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                CXLogger.e(tag, "Uncaught coroutine exception", exception)

                // Falls back to the exception's class name when it has no message.
                val errorMessage = "Uncaught coroutine exception in $tag: ${exception.message ?: exception::class.simpleName}"
                val stackTrace = exception.stackTraceToString()

                try {
                    // With no SDK instance, the ?. chain does nothing. Anything the tracker throws
                    // is caught, so handleException never throws itself.
                    CXSdk.getInstanceOrNull()?.sdkContext?.eventTelemetryTracker?.trackError(errorMessage, stackTrace)
                } catch (_: Throwable) {}
            }
        }

        // Because the scope uses a SupervisorJob, one failed child coroutine does not cancel its
        // siblings or the scope.
        return CoroutineScope(SupervisorJob() + dispatcher + handler)
    }

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Runs the specified block on the UI thread, directly if already on it.
     */
    fun runOnMain(block: () -> Unit) {
        // On the main thread, block runs synchronously before this returns. From any other thread
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post { block() }
    }
}
