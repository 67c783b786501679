/*
 * Handles a WebView script result by parsing it into metrics with WebPageLoader.parseMetrics. It
 * then marks the request done, destroys the WebView and passes the metrics to
 * PageLoadTask.completeOnce.
 */
package sdk.network

import android.webkit.ValueCallback
import android.webkit.WebView

import java.util.concurrent.atomic.AtomicBoolean

class ScriptResultCallback(
    val host: WebPageLoader,
    val timing: kotlin.jvm.internal.x0,
    val requestTime: Long,
    val requestId: String,
    val allowRedirect: Boolean,
    val retryCount: Int,
    val userAgent: String,
    val done: AtomicBoolean,
    val webView: WebView,
    val finished: AtomicBoolean,
    val result: kotlin.jvm.internal.y0,
    val error: kotlin.jvm.internal.y0,
    val continuation: kotlinx.coroutines.p_2
) : ValueCallback<Any?> {
    override fun onReceiveValue(value: Any?) {
        val metrics = WebPageLoader.parseMetrics(
            value as String?,
            timing.d,
            requestTime,
            requestId,
            allowRedirect,
            retryCount,
            userAgent
        )
        // The done flag is set and the WebView released before completion. So by the time
        // completeOnce runs, this view is no longer in use.
        done.set(true)
        webView.destroy()
        PageLoadTask.completeOnce(finished, result, error, continuation, host, metrics)
    }
}
