/*
 * Re-posts itself on host.handler until host.config.networkIdleWindowMs has passed since the time
 * held in startTime, then hands the shared flags, counter and holders to
 * PageLoadTask.collectTimingWithDefaults. Because startTime is shared, moving it forward pushes
 * the deadline out, and each run measures elapsed time afresh.
 */
package sdk.network

import android.os.SystemClock
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

// Runnable that waits until no network activity has been detected for configured idle window
internal class IdleWindowRunnable(
    private val webView: WebView,
    private val finished: AtomicBoolean,
    private val cancelled: AtomicBoolean,
    private val startTime: AtomicLong,
    private val counter: Ref.IntRef,
    private val urlHolder: Ref.ObjectRef<String>,
    private val holderK: Ref.ObjectRef<WebEventPageLoadTimingCollector?>,
    private val holderL: Ref.ObjectRef<JobEntryForegroundService.SnifferWebViewClient?>,
    private val job: kotlinx.coroutines.CompletableJob,
    private val host: WebPageLoader
) : Runnable {
    override fun run() {
        val now = SystemClock.elapsedRealtime()
        val elapsed = now - startTime.get()
        if (elapsed >= host.config.networkIdleWindowMs) {
            PageLoadTask.collectTimingWithDefaults(
                webView,
                urlHolder.element,
                null,
                finished,
                cancelled,
                startTime,
                counter,
                holderK,
                holderL,
                job,
                host,
                true
            )
        } else {
            // Waits only the remainder: with a 500 ms window and 320 ms elapsed, the next run is
            // in 180 ms.
            val wait = host.config.networkIdleWindowMs - elapsed
            host.handler.postDelayed(this, wait)
        }
    }
}
