package com.weldedor.android.xmediator.core.internal

import android.webkit.WebView
import kotlinx.coroutines.delay

internal class WebViewProgressWait(
    private val webView: WebView,
    private val loader: WebViewLoader
) {
    /**
     * Polls every 100 ms, so the 5000 ms limit allows at most 50 checks.
     */
    suspend operator fun invoke(): Any? {
        var elapsed = 0L
        val interval = 100L
        val maxWait = 5000L

        // Poll until the page has fully loaded or the wait limit is reached
        while (webView.progress < 100 && elapsed < maxWait) {
            delay(interval)
            elapsed += interval
        }

        // Runs even when the limit hits before progress reaches 100.
        return loader.finish(webView)
    }
}
