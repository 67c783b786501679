package com.calbevan.background_service_plugin.handler

import com.calbevan.background_service_plugin.util.CrashlyticsBridge
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Launches [block] on [scope] and reports any uncaught (non-CancellationException)
 * failure instead of letting the coroutine crash the process.
 *
 * Inside [block], use [launchSafely]/[launchCatching] for nested launches too —
 * a plain `scope.launch` inside [block] won't inherit this handler.
 */
fun CoroutineScope.launchSafely(
    tag: String,
    block: suspend CoroutineScope.() -> Unit
): Job = launchCatching(tag, block)

/**
 * Failures are reported and not rethrown, so the returned Job completes normally and the parent
 * scope is not cancelled.
 */
fun CoroutineScope.launchCatching(
    tag: String,
    block: suspend CoroutineScope.() -> Unit
): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is expected and is not reported.
        e.message
    } catch (t: Throwable) {
        CrashlyticsBridge.recordException(t, "Unhandled coroutine failure in $tag", emptyMap())
    }
}

/**
 * Suspends until the OkHttp [Call] completes, using [FirebasePerfOkHttpClient]'s
 * instrumented enqueue.
 *
 * Cancelling the enclosing coroutine forwards to [Call.cancel].
 */
suspend fun Call.awaitResponse(): Response = suspendCancellableCoroutine { cont ->
    FirebasePerfOkHttpClient.enqueue(this, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // After cancellation, call.cancel() leads OkHttp to report an IOException here; it is
            // dropped because the coroutine has already ended.
            if (cont.isCancelled) return
            cont.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // If the coroutine is cancelled before this resume takes effect, the response is
            // closed so its connection is released.
            cont.resume(response) { _, unusedResponse, _ -> unusedResponse.close() }
        }
    })
    // Cancelling the coroutine cancels the HTTP call; exceptions from cancel are swallowed so the
    // cancellation handler never throws.
    cont.invokeOnCancellation {
        try {
            cancel()
        } catch (e: Throwable) {
        }
    }
}
