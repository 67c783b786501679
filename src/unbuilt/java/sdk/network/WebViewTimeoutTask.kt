/*
 * Runnable fired when a page load times out: it picks a URL and error text from the shared refs
 * and hands all shared state to PageLoadTask.collectTimingWithDefaults.
 */
package sdk.network

import android.webkit.WebView
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class WebViewTimeoutTask(
    private val webView: WebView,
    private val finished: AtomicBoolean,
    private val timedOut: AtomicBoolean,
    private val startTime: AtomicLong,
    private val resultRef: kotlin.jvm.internal.x0,
    private val messageRef: Ref.ObjectRef<String>,
    private val urlRef: Ref.ObjectRef<String?>,
    private val errorRef: Ref.ObjectRef<String?>,
    private val scope: kotlinx.coroutines.p_2,
    private val pageLoader: WebPageLoader
) : Runnable {
    override fun run() {
        // A non-empty message is used as the URL, with the loader's target URL as a fallback; only
        // an empty message produces the timeout error text.
        val url = messageRef.element.takeIf { it.isNotEmpty() } ?: pageLoader.targetUrl
        val errorMessage = if (messageRef.element.isEmpty()) {
            "Timed out after ${pageLoader.config.pageLoadTimeoutMs}ms"
        } else {
            null
        }

        PageLoadTask.collectTimingWithDefaults(
            2048, webView, url, errorMessage, finished, timedOut,
            startTime, resultRef, urlRef, errorRef, scope, pageLoader, messageRef.element.isNotEmpty()
        )
    }
}
