/*
 * Supplies WebViews and a user-agent string for a WebEnvironment. WebViews are built from a
 * context that, on Android 12 and up, is always a UI context. The user agent comes from
 * WebSettings and falls back to the http.agent system property, with failures logged and null
 * returned when neither gives a non-blank value.
 */
package com.ixnedor.sdk.internal

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView

class WebViewProvider(context: Context) : WebEnvironment {
    /**
     * A non-UI context, such as the application context, is wrapped in an application-type window
     * context for the default display.
     */
    private val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !context.isUiContext) {
        val displayManager = context.getSystemService(DisplayManager::class.java)
        val defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        context.createWindowContext(defaultDisplay, WindowManager.LayoutParams.TYPE_APPLICATION, null)
    } else {
        context
    }

    override fun createWebView(): WebView = WebView(context)

    override fun prepare() {
        //do nothing
    }

    override val userAgent: String?
        get() {
            val defaultUserAgent = try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Throwable) {
                ErrorLogger.log(e)
                null
            }
            // A blank default user agent counts as missing and falls through to the fallback.
            defaultUserAgent?.takeIf { it.isNotBlank() }?.let { return it }
            //if user agent is unavailable, try fallback method
            return try {
                System.getProperty("http.agent")?.takeIf { it.isNotBlank() }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
                null
            }
        }
}
