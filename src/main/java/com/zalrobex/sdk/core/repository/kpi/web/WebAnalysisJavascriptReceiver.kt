/*
 * Forwards the timing and resource strings that page JavaScript passes in, unchanged, to the
 * callback given at construction.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.webkit.JavascriptInterface
import androidx.annotation.Keep

@Keep
internal class WebAnalysisJavascriptReceiver(
    private val callback: (String, String) -> Unit
) {

    @JavascriptInterface
    fun getRawTiming(timing: String, resources: String) {
        callback(timing, resources)
    }

}
