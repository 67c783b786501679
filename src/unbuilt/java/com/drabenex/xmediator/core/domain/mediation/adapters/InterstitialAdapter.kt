/*
 * Wraps subclass hooks for interstitial adapters. load() marks the instance loaded before running
 * onLoad, and destroy() runs onDestroy only after a load has begun. show() runs onShowed and turns
 * any Exception into a logged warning and a ShowFailed callback. Listeners are mutable properties
 * that callers assign, and every warning is prefixed with a per-instance id.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.internal.ExceptionFormatter
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("TooManyFunctions")
abstract class InterstitialAdapter : Loadable, Showable {

    private companion object {
        private fun showExceptionMessage(e: Exception): String =
            ExceptionFormatter.format(e, StringBuilder("Show exception: "))

        /**
         * Declared as an extension so it can read the private instanceId; output looks like
         * "(InterstitialAdapter: id) message".
         */
        private fun InterstitialAdapter.formatLogMessage(block: () -> String) = buildString {
            append("(InterstitialAdapter: $instanceId)")
            append(" ")
            append(block())
        }
    }

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    // Set once load() is called; destroy() only tears down adapters that were loaded.
    private val loaded = AtomicBoolean(false)
    /**
     * Generated once per instance from a random UUID so warnings from different adapters can be
     * told apart.
     */
    private val instanceId = UUID.randomUUID().short()

    override fun destroy() {
        if (loaded.get()) {
            onDestroy()
        }
    }

    override fun load() {
        // The flag is set before onLoad runs, so a later destroy() still calls onDestroy even if
        // onLoad threw.
        loaded.set(true)
        onLoad()
    }

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            logWarning { showExceptionMessage(e) }
            // Only Exception is caught, so Errors propagate. The listener gets no adapter code and
            // the fixed name show_exception, and with no listener set the failure is only logged.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(null, "show_exception"))
        }
    }

    private fun logWarning(block: () -> String) {
        XMediatorLogger.warning { formatLogMessage(block) }
    }

    abstract fun onDestroy()

    abstract fun onLoad()

    abstract fun onShowed(activity: Activity)
}
