/*
 * A WebView client that hands every resource request to a RequestInterceptor. It then answers each
 * request with an empty body of unknown type, so the WebView does not fetch the resource itself.
 */
package com.ixnedor.sdk.internal

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import java.io.ByteArrayInputStream

class InterceptingWebViewClient(private val interceptor: RequestInterceptor): BaseWebViewClient() {
    override fun shouldInterceptRequest(webView: WebView, request: WebResourceRequest?): WebResourceResponse {
        interceptor.intercept(webView, request)
        return WebResourceResponse(null, null, ByteArrayInputStream(ByteArray(0)))
    }
}
