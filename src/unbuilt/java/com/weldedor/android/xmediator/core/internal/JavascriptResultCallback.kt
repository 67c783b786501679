package com.weldedor.android.xmediator.core.internal

import android.webkit.ValueCallback
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONArray
import kotlin.coroutines.resume

/**
 * Implementation of ValueCallback that converts a JSON encoded result to a String.
 */
internal class JavascriptResultCallback(
    private val webBridge: WebViewBridge,
    private val continuation: CancellableContinuation<String?>
) : ValueCallback<String> {

    /**
     * Must be called once per continuation, because resuming a continuation twice throws. Null,
     * empty or a literal null all resume with null.
     */
    override fun onReceiveValue(value: String?) {
        val receivedValue = when {
            value.isNullOrEmpty() || value == "null" -> null
            else -> try {
                // Wrapping in brackets lets JSONArray parse any JSON scalar, e.g. "\"a\\nb\""
                // decodes to a, newline, b, and 42 becomes "42".
                JSONArray("[$value]").getString(0).takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                // Fall back to the raw value without its surrounding quotes
                value.trim('"').takeIf { it.isNotEmpty() && it != "null" }
            }
        }

        continuation.resume(receivedValue)
    }

}
