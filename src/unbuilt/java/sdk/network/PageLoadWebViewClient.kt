/*
 * Times a page load in a WebView and reports the result through helpers it shares state with.
 * Holders passed in by the caller carry state between this client, IdleWindowRunnable and the
 * completion helpers: the last request time, the finish URL, the flags and the pending idle task.
 * A finished page reports either at once or after a quiet window. A main-frame error reports
 * failure directly.
 */
package sdk.network

import android.os.SystemClock
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

internal class PageLoadWebViewClient(
    private val webView: WebView,
    private val finishedFlag: AtomicBoolean,
    private val errorFlag: AtomicBoolean,
    private val requestStartTime: AtomicLong,
    private val timing: Ref.LongRef,
    private val finishedUrl: Ref.ObjectRef<String?>,
    private val idleTask: Ref.ObjectRef<IdleWindowRunnable?>,
    private val lastUrlHolder: Ref.ObjectRef<String?>,
    private val scope: kotlinx.coroutines.p_2,
    private val config: WebPageLoader
) : WebViewClient() {

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Runs for every request, possibly off the main thread, hence the atomic holder; returning
        // null lets the WebView fetch the resource normally.
        requestStartTime.set(SystemClock.elapsedRealtime())
        return null
    }

    override fun onPageFinished(view: WebView, url: String) {
        finishedUrl.element = url

        // The injected script calls __p3a__.r() once per resource timing entry, including buffered
        // entries from before the observer existed; errors are swallowed so the page is
        // unaffected.
        val jsObserver = """
            (function(){
              try {
                new PerformanceObserver(function(list) {
                  var entries = list.getEntries();
                  for (var i = 0; i < entries.length; i++) {
                    try { __p3a__.r(); } catch(x) {}
                  }
                }).observe({type: 'resource', buffered: true});
              } catch(e) {}
            })();
        """.trimIndent()

        view.evaluateJavascript(jsObserver, null)

        // A non-positive idle window reports timing immediately instead of waiting for network
        // quiet.
        if (config.config.networkIdleWindowMs <= 0) {
            collectTimingWithDefaults(
                webView = view,
                finishedUrl = finishedUrl.element,
                errorMessage = null,
                finishedFlag = finishedFlag,
                errorFlag = errorFlag,
                requestStartTime = requestStartTime,
                timing = timing,
                idleTask = idleTask,
                lastUrlHolder = lastUrlHolder,
                scope = scope,
                config = config
            )
        } else {
            val idle = IdleWindowRunnable(
                view,
                finishedFlag,
                errorFlag,
                requestStartTime,
                timing,
                finishedUrl,
                idleTask,
                lastUrlHolder,
                scope,
                config
            )
            // The pending task is put in the shared holder before it is posted; with a 500 ms
            // window it runs 500 ms after this callback.
            idleTask.element = idle
            config.handler.postDelayed(idle, config.config.networkIdleWindowMs)
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Only main-frame failures end the load; errors on subresources are ignored here.
        if (request.isForMainFrame) {
            val total = SystemClock.elapsedRealtime() - timing.element
            errorFlag.set(true)
            // The constructor's WebView is destroyed before the failure is reported, with an empty
            // resource list and the platform error code and description.
            webView.destroy()

            completeOnce(
                finishedFlag,
                idleTask,
                lastUrlHolder,
                scope,
                config,
                LoadResult(
                    url = request.url.toString(),
                    timeMs = timing.element,
                    resourcesMs = total,
                    success = false,
                    resources = emptyList(),
                    errorCode = error.errorCode,
                    errorMessage = error.description?.toString()
                )
            )
        }
    }
}
