/*
 * A Runnable that, on each run on the detector's main handler, finds the ad WebView, classifies
 * its HTML and reports changed results, then reposts itself after 1500 ms. It reads and writes
 * AppLovinHtmlDetector's shared fields. It stops when a run sees isInitialized false or when reset
 * removes it from the handler.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.webkit.WebView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

// Re-checks the ad WebView every 1.5 s while the detector is active and reports each new classification
internal class HtmlPollTask(
    private val webView: WebView?,
    private val logTag: Category,
    private val placementId: String,
    private val callback: (CreativeType) -> Unit
) : Runnable {

    /**
     * Last type reported by this task. It starts as UNKNOWN, so the first known type is always
     * reported.
     */
    private var state: CreativeType = CreativeType.UNKNOWN

    override fun run() {
        if (!AppLovinHtmlDetector.isInitialized) return

        // A WebView already stored in htmlViewRef takes precedence over the one passed in.
        var wv = AppLovinHtmlDetector.htmlViewRef?.get() ?: webView
        if (wv == null) {
            val root = AppLovinHtmlDetector.activityRef?.get()?.window?.decorView
            val found = root?.let { AppLovinHtmlDetector.findWebView(it) }
            if (found != null) {
                AppLovinHtmlDetector.htmlViewRef = WeakReference(found)
                XMediatorLogger.debug(logTag) { "$placementId - Found WebView class=${found.javaClass.name} url=${found.url}" }
                wv = found
            }
        }

        var type = CreativeType.UNKNOWN
        if (wv != null) {
            val ad = AppLovinHtmlDetector.extractAdInfo(wv)
            val html = ad.html
            if (!html.isNullOrEmpty()) {
                type = AppLovinHtmlDetector.classifyHtml(html, logTag, placementId)
                XMediatorLogger.debug(logTag) { "$placementId - HTML len=${html.length} classified=$type" }
            } else {
                XMediatorLogger.debug(logTag) { "$placementId - HTML not available yet" }
            }
        }

        // UNKNOWN never replaces a known result, and repeats are dropped. Example: runs giving
        // NEXT, NEXT, UNKNOWN, CTA report NEXT and then CTA.
        if (type != CreativeType.UNKNOWN && type != state) {
            state = type
            AdLoadStatus.status = type
            callback(type)
        }

        // Reposts even when nothing was found; the loop ends only when a later run sees
        // isInitialized false.
        AppLovinHtmlDetector.mainHandler?.postDelayed(this, 1500L)
    }
}
