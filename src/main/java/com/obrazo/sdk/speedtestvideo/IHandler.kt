/*
 * Wraps an Android Handler behind an interface so runnables can be posted with a delay and
 * cancelled.
 */
package com.obrazo.sdk.speedtestvideo

import android.os.Handler
import android.os.Looper

internal interface IHandler {
    fun post(runnable: Runnable, delayMillis: Long): Boolean
    fun remove(runnable: Runnable)

    /**
     * The default looper is the calling thread's, so building Impl on a thread without a Looper
     * throws at the !! check.
     */
    class Impl(looper: Looper = Looper.myLooper()!!) : IHandler {
        private val handler = Handler(looper)

        // Passes back postDelayed's result, which is false when the looper is exiting.
        override fun post(runnable: Runnable, delayMillis: Long) = handler.postDelayed(runnable, delayMillis)

        override fun remove(runnable: Runnable) {
            handler.removeCallbacks(runnable)
        }
    }
}
