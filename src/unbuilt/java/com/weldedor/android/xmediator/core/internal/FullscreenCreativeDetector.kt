/*
 * Runs fullscreen creative detection on the activity's window root view through a WebViewBridge.
 * Two toggles decide the checks independently: JSON detection runs first, then WebView detection,
 * so both, one or neither may run.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class FullscreenCreativeDetector(
    private val activity: Activity,
    private val detector: WebViewBridge
) {

    suspend fun detect() {
        // Without a window, decor view or root view, it logs a warning and returns without running
        // any detection.
        val rootView = activity.window?.decorView?.rootView ?: run {
            XMediatorLogger.warning(WebViewBridge.TAG) { noRootViewMessage(detector) }
            return
        }

        XMediatorLogger.info(WebViewBridge.TAG) { detectingMessage(detector, rootView) }

        // The toggles are read on every call to detect, so a toggle change takes effect the next
        // time detect runs.
        if (XMediatorToggles.fullscreenCreativeDetectorJson) {
            XMediatorLogger.info(WebViewBridge.TAG) { jsonDetectionMessage(detector) }
            detector.detectJson(rootView)
        }

        if (XMediatorToggles.fullscreenCreativeDetectorWebView) {
            XMediatorLogger.info(WebViewBridge.TAG) { webViewDetectionMessage(detector) }
            detector.detectWebView(rootView)
        }
    }

    companion object {
        private fun noRootViewMessage(detector: WebViewBridge) =
            detector.formatMessage("No root view found")

        private fun jsonDetectionMessage(detector: WebViewBridge) =
            detector.formatMessage("Will detect json")

        private fun webViewDetectionMessage(detector: WebViewBridge) =
            detector.formatMessage("Will detect WebView")

        /**
         * Builds a message such as "Detecting for <format>-<placement>, class <ViewClass>, iid:
         * <iid>" from the bridge's info and the root view's simple class name.
         */
        private fun detectingMessage(detector: WebViewBridge, rootView: View) = detector.formatMessage(
            "Detecting for ${detector.info.adFormat}-${detector.info.placementId}" +
                ", class ${rootView.javaClass.simpleName}" +
                ", iid: ${detector.info.iid}"
        )
    }
}
