/*
 * Acts as a Throwable callback that posts the web view's error handling to the loader's handler.
 */
package sdk.network

import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class WebViewErrorHandler(
    private val webView:     WebView,
    private val finishedFlag: AtomicBoolean,
    private val resultRef:   Ref.ObjectRef<Map<String, Any?>>,
    private val callbackRef: Ref.ObjectRef<(() -> Unit)?>,
    private val handlerHolder: WebPageLoader
) : (Throwable) -> Unit {

    /**
     * The throwable is not passed on; the runnable receives only the shared flag, references and
     * loader.
     */
    override fun invoke(t: Throwable) {
        handlerHolder.handler.post(
            WebViewErrorRunnable(webView, finishedFlag, resultRef, callbackRef, handlerHolder)
        )
    }

}
