package com.obrazo.sdk.speedtestvideo

import android.os.Handler
import android.os.Looper

/**
 * Provides the handler used by [runOnUiThread].
 */
@Volatile
internal var handlerProvider: (() -> Handler) = { Handler(Looper.getMainLooper()) }

/**
 * This check can be replaced, and isOnUiThread() uses it.
 */
var isMainThreadCheck: () -> Boolean = { Looper.getMainLooper() == Looper.myLooper() }

/**
 * This method should be called whenever code requires the main UI Thread.
 *
 * @exception RuntimeException will be thrown if not called from main UI Thread
 */
internal fun runOnUiThread(lambda: () -> Unit) {
  checkUiThread()
  // The lambda is posted, not run directly, so it runs on a later loop pass even on the main
  // thread.
  handlerProvider().post { lambda() }
}

private fun checkUiThread() {
  if (!isOnUiThread()) {
    throw RuntimeException("Method needs to be called from the UI thread")
  }
}

internal fun isOnUiThread() = isMainThreadCheck()
