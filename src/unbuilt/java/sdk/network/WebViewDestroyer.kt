/*
 * A Runnable that cancels two pending callbacks on the loader's handler, sets the shared destroyed
 * flag, then destroys the WebView.
 */
package sdk.network

import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class WebViewDestroyer(
    private val webView: WebView,
    private val destroyed: AtomicBoolean,
    private val firstRunnableRef: Ref.ObjectRef<Runnable?>,
    private val secondRunnableRef: Ref.ObjectRef<Runnable?>,
    private val handlerHolder: WebPageLoader
) : Runnable {
    override fun run() {
        // If either referenced Runnable is still null, it is skipped.
        firstRunnableRef.element?.let { handlerHolder.handler.removeCallbacks(it) }
        secondRunnableRef.element?.let { handlerHolder.handler.removeCallbacks(it) }
        destroyed.set(true)
        webView.destroy()
    }
}
