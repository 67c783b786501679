/*
 * Loads one page in a WebView and resumes a coroutine with a LoadResult2. The result holds the
 * load time and, when the page's Performance API can be read, navigation and per-resource timings.
 * run sets up a JavaScript bridge that records page activity, a WebViewClient, a cancellation hook
 * and an activity-aware timeout, and then starts the load. Post-load polling or the timeout
 * finishes the measurement, and main-frame errors finish it at once. Every path ends in
 * completeOnce, whose done flag lets only the first result resume the continuation; all delayed
 * work is posted through loader.handler.
 */
package sdk.network

import android.os.SystemClock
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

private class PageLoadTask(
    private val loader: WebPageLoader,
    private val cont: CancellableContinuation<LoadResult2>
) : Runnable {

    override fun run() {
        // This stays 0 until just before loadUrl. The closures capture the variable, so they see
        // the value set later.
        var startTime = 0L
        // Every callback checks this first, so events that arrive after completion do nothing.
        val done = AtomicBoolean(false)
        // When this is set, collectTiming skips the script and reports only the duration, status
        // and error summary.
        val jsFailed = AtomicBoolean(false)
        // This holds elapsed-realtime milliseconds. It starts equal to startTime, so a larger
        // value means the page reported activity after the load began.
        val lastActivity = AtomicLong(0L)
        var pollingRunnable: Runnable? = null
        var progressRunnable: Runnable? = null
        var currentTimeoutRunnable: Runnable? = null

        // The page sees this object as __p3a__. It is written from the JavaScript bridge and read
        // from handler callbacks, hence the AtomicLong.
        val activityBridge = object {
            @JavascriptInterface
            fun onActivity() {
                lastActivity.set(SystemClock.elapsedRealtime())
            }
        }

        fun collectTiming(statusCode: Int, view: WebView, completed: Boolean = true, errorSummary: String? = null) {

            if (done.get()) return
            // Example: startTime 1000 and last activity 4200 give a duration of 3200. With no
            // activity after start, the current time is used instead.
            val endTime = if (lastActivity.get() > startTime) lastActivity.get()
            else SystemClock.elapsedRealtime()

            // In this path the endTime field carries the duration, not a timestamp.
            if (jsFailed.get()) {
                completeOnce(done, pollingRunnable, progressRunnable, cont, loader, LoadResult2(
                    targetUrl = loader.targetUrl,
                    startTime = startTime,
                    endTime = endTime - startTime,
                    completed = completed,
                    resources = emptyList(),
                    errorStatusCode = statusCode,
                    errorSummary = errorSummary
                ))
                return
            }

            val loadTime = endTime - startTime

            try {
                // The script reads navigation timing as millisecond differences. When
                // secureConnectionStart is 0, nt covers the whole connect and nl is 0. It takes at
                // most 600 resource entries, each as an 8-item array in the order parsed below,
                // with ttfb set to -1 when responseStart is 0. Each block has its own try, so one
                // failing still returns the other.
                val js = """(function(){
  var r={};
  try{
    var nav=performance.getEntriesByType('navigation');
    if(nav&&nav.length>0){
      var n=nav[0],sec=n.secureConnectionStart;
      r.nd=Math.round(n.domainLookupEnd-n.domainLookupStart);
      r.nci=Math.round(n.connectStart-n.domainLookupStart);
      r.nt=sec>0?Math.round(sec-n.connectStart):Math.round(n.connectEnd-n.connectStart);
      r.nl=sec>0?Math.round(n.connectEnd-sec):0;
      r.nb=Math.round(n.responseStart-n.domainLookupStart);
      r.nsa=Math.round(n.responseStart-n.connectStart);
      r.nts=n.transferSize||0;
      r.nre=Math.round(n.responseEnd);
      r.np=n.nextHopProtocol||'';
    }
  }catch(e){}
  try{
    var entries=performance.getEntriesByType('resource');
    var res=[],max=Math.min(entries.length,600);
    for(var i=0;i<max;i++){
      var e=entries[i],sec=e.secureConnectionStart;
      var ttfb=e.responseStart>0?Math.round(e.responseStart-e.startTime):-1;
      res.push([e.name,e.initiatorType,e.transferSize,e.decodedBodySize,
                Math.round(e.startTime),ttfb,Math.round(e.responseEnd),e.nextHopProtocol||'']);
    }
    r.res=res;
  }catch(e){}
  return JSON.stringify(r);
})()"""

                view.evaluateJavascript(js, object : ValueCallback<String> {
                    override fun onReceiveValue(raw: String?) {
                        try {
                            val resources = mutableListOf<ResourceTiming>()
                            var ndns: Long = -1; var ncon: Long = -1; var nssl: Long = -1
                            var nhssl: Long = -1; var nttfb: Long = -1; var ntr: Long = -1
                            var ntl: Long? = null; var npv: String? = null

                            if (!raw.isNullOrEmpty()) {
                                // evaluateJavascript delivers the stringified result as a JSON
                                // string literal, for example "{\"nd\":12}" with outer quotes.
                                // Stripping the quotes and unescaping yields {"nd":12}.
                                val unquoted = raw.removeSurrounding("\"").replace("\\\"", "\"").replace("\\\\", "\\")
                                val json = JSONObject(unquoted)

                                // Missing keys become -1, except nl, which defaults to 0 to match
                                // the script's value when there is no TLS.
                                ndns = json.optLong("nd", -1)
                                ncon = json.optLong("nci", -1)
                                nhssl = json.optLong("nt", -1)
                                nssl = json.optLong("nl", 0)
                                nttfb = json.optLong("nb", -1)
                                ntr = json.optLong("nts", -1)
                                ntl = json.optLong("nre", -1)
                                npv = json.optString("np", null)

                                val resArr = json.optJSONArray("res")
                                if (resArr != null) {
                                    for (i in 0 until resArr.length()) {
                                        // Entries that are not arrays are skipped.
                                        val e = resArr.optJSONArray(i) ?: continue
                                        resources.add(ResourceTiming(
                                            name = e.opt(0)?.toString() ?: "",
                                            type = e.opt(1)?.toString() ?: "",
                                            tran = when (val v = e.opt(2)) { is Number -> v.toLong(); else -> null },
                                            decodedBodySize = when (val v = e.opt(3)) { is Number -> v.toLong(); else -> null },
                                            startTime = when (val v = e.opt(4)) { is Number -> v.toLong(); else -> null },
                                            ttfb = when (val v = e.opt(5)) { is Number -> v.toLong(); else -> null },
                                            tetl = when (val v = e.opt(6)) { is Number -> v.toLong(); else -> null },
                                            npv = e.opt(7)?.toString() ?: ""
                                        ))
                                    }
                                }
                            }

                            // loadTime was computed before the script ran, so the script's own
                            // time is not counted.
                            completeOnce(done, pollingRunnable, progressRunnable, cont, loader, LoadResult2(
                                targetUrl = loader.targetUrl,
                                startTime = startTime,
                                endTime = loadTime,
                                completed = completed,
                                resources = resources,
                                nd = ndns, nci = ncon, nt = nhssl, nl = nssl,
                            nb = nttfb, ntr = ntr, ntl = ntl, npv = npv,
                                errorStatusCode = statusCode,
                                errorSummary = errorSummary))
                        } catch (e: Exception) {
                            e.message
                            // If parsing fails, the view is destroyed and the result carries no
                            // resources.
                            jsFailed.set(true)
                            view.destroy()
                            completeOnce(done, pollingRunnable, progressRunnable, cont, loader, LoadResult2(
                                targetUrl = loader.targetUrl,
                                startTime = startTime,
                                endTime = loadTime,
                                completed = completed,
                                resources = emptyList(),
                                errorStatusCode = statusCode,
                                errorSummary = errorSummary
                            ))
                        }
                    }
                })
            } catch (e: Exception) {
                // If evaluateJavascript itself throws, the same fallback applies: the view is
                // destroyed and the result has no resources.
                e.message
                jsFailed.set(true)
                view.destroy()
                completeOnce(done, pollingRunnable, progressRunnable, cont, loader, LoadResult2(
                    targetUrl = loader.targetUrl,
                    startTime = startTime,
                    endTime = loadTime,
                    completed = completed,
                    resources = emptyList(),
                    errorStatusCode = statusCode,
                    errorSummary = errorSummary
                ))
            }
        }

        val webView = WebPageLoader.createWebView(loader)
        // The bridge is added before loadUrl, so the page being measured can call it.
        webView.addJavascriptInterface(activityBridge, "__p3a__")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // onPageFinished can fire more than once, for example across redirects. Once done
                // is set, further calls are ignored.
                if (done.get()) return
                val pollingDelay = loader.config.pollingIntervalMs
                val pollingTimeout = loader.config.pollingTimeoutMs
                val pollingStart = SystemClock.elapsedRealtime()

                // The first tick comes after pollingIntervalMs. A tick finishes with status -1
                // once pollingTimeoutMs has passed since this callback. Otherwise it hands itself,
                // lastActivity and a finishing callback to scheduleIdleCheck. Older polling
                // runnables stop because they check done first.
                pollingRunnable = object : Runnable {
                    override fun run() {
                        if (done.get()) return
                        if (SystemClock.elapsedRealtime() - pollingStart >= pollingTimeout) {
                            collectTiming(-1, view, completed = true)
                            return
                        }
                        WebViewErrorHandler.Companion.scheduleIdleCheck(loader, lastActivity, this) {
                            collectTiming(-1, view, completed = true)
                        }
                    }
                }
                loader.handler.postDelayed(pollingRunnable!!, pollingDelay)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures end the measurement; errors on subresources are
                // ignored.
                if (done.get() || !request.isForMainFrame) return
                // Setting jsFailed means a failed page yields no timings. The error code and
                // description are recorded, and completed keeps its default of true.
                jsFailed.set(true)
                collectTiming(error.errorCode, view, errorSummary = error.description?.toString() ?: "Unknown error")
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                if (done.get() || !request.isForMainFrame) return
                jsFailed.set(true)
                // The HTTP status is recorded with no error summary.
                collectTiming(errorResponse.statusCode, view)
            }
        }

        // Cancellation destroys the view and removes pending timeout callbacks. jsFailed makes any
        // collectTiming that still runs skip the script.
        cont.invokeOnCancellation {
            jsFailed.set(true)
            webView.destroy()
            progressRunnable?.let { loader.handler.removeCallbacks(it) }
            currentTimeoutRunnable?.let { loader.handler.removeCallbacks(it) }
        }

        // Clearing the cache, including disk files, keeps the measured load from being served from
        // cache.
        webView.clearCache(true)
        // startTime is set right before the timeout is posted and the load starts, so both measure
        // from the same point.
        startTime = SystemClock.elapsedRealtime()
        lastActivity.set(startTime)


        // Example with pageLoadTimeoutMs 30000: if the last activity was 12000 ms ago, the check
        // is posted again in 18000 ms. With no activity since start, or 30000 ms or more of
        // silence, it finishes with completed = false. The summary uses whole seconds, so 45000
        // gives "45s" and 1500 gives "1s".
        currentTimeoutRunnable = object : Runnable {
            override fun run() {
                if (done.get()) return
                if (lastActivity.get() > startTime) {
                    val elapsedSinceActivity = SystemClock.elapsedRealtime() - lastActivity.get()
                    if (elapsedSinceActivity < loader.config.pageLoadTimeoutMs) {
                        scheduleNext(loader.config.pageLoadTimeoutMs - elapsedSinceActivity)
                        return
                    }
                }
                jsFailed.set(true)
                collectTiming(-1, webView, completed = false, errorSummary = "Timeout waiting for page load (${loader.config.pageLoadTimeoutMs / 1000}s)")
            }

            private fun scheduleNext(delayMs: Long) {
                // The new wrapper is stored so that cancellation removes the latest pending post.
                currentTimeoutRunnable = Runnable { run() }
                loader.handler.postDelayed(currentTimeoutRunnable!!, delayMs)
            }
        }
        loader.handler.postDelayed(currentTimeoutRunnable!!, loader.config.pageLoadTimeoutMs)
        loader.targetUrl
        webView.loadUrl(loader.targetUrl)
    }

    companion object {
        /**
         * compareAndSet lets only the first caller remove the polling and progress callbacks and
         * resume the continuation, which must not be resumed twice. The timeout runnable is not
         * removed here, but it returns early because done is set.
         */
        private fun completeOnce(
            done: AtomicBoolean,
            pollingRunnable: Runnable?,
            progressRunnable: Runnable?,
            cont: CancellableContinuation<LoadResult2>,
            loader: WebPageLoader,
            result: LoadResult2
        ) {
            if (done.compareAndSet(false, true)) {
                pollingRunnable?.let { loader.handler.removeCallbacks(it) }
                progressRunnable?.let { loader.handler.removeCallbacks(it) }
                cont.resume(result)
            }
        }
    }
}
