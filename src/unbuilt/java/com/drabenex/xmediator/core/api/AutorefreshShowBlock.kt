/*
 * Shows an already loaded native ad in the container that Native holds during autorefresh. invoke
 * clears the current container's views, then reads the container again; if there is none, it logs
 * an error and destroys the ad. Otherwise showAd calls ad.show and branches on the Either result.
 * Success updates the autorefresh listener, notifies Native's listener and passes the result to
 * Native. Failure logs, destroys the ad and asks Native to reconfigure autorefresh on the current
 * container.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.Container
import com.weldedor.android.xmediator.core.internal.NativeShowRequest
import com.weldedor.android.xmediator.core.internal.toAdapterInfo

internal class AutorefreshShowBlock(
    private val native: Native,
    private val ad: NativeAd,
    private val item: NativeShowRequest,
    private val listener: Native.AutorefreshListener
) {
    suspend operator fun invoke() {
        val container = findContainer()
        if (container == null) {
            handleContainerNull()
            return
        }
        showAd(container)
    }

    // Clears the previous ad's views before reading the container again
    private fun findContainer(): Container? {
        container().current?.removeAllViews()

        return container().current
    }

    private suspend fun showAd(container: Container) {
        when (val result = ad.show(container, item.renderConfiguration, item.tag, native.listener)) {
            is Either.Success -> {
                native.log(Level.INFO) { successMessage(layoutName = item.renderConfiguration.layout) }
                // The autorefresh listener records this ad first. Then the native listener gets
                // onLoaded and onShowed, in that order, and native.onShowSuccess receives the show
                // result last.
                listener.setCurrentAd(ad)
                native.listener?.onLoaded(result.value.loadedInstance.toAdapterInfo())
                native.listener?.onShowed()
                native.onShowSuccess(result.value)
            }
            is Either.Error -> {
                native.logger.log(Level.INFO) {
                    failureMessage(
                        layoutName = item.renderConfiguration.layout,
                        error = result.error
                    )
                }
                ad.destroy()
                reconfigureAutorefresh()
            }
        }
    }

    private fun reconfigureAutorefresh() {
        // reconfigureAutoRefresh returns Unit, so the elvis branch logs only when the container is
        // null, not when the autorefresh configuration is missing.
        container().current?.let(::reconfigureAutoRefresh)
            ?: native.log(Level.ERROR) { viewableIsNullMessage() }
    }

    private fun reconfigureAutoRefresh(container: Container) {
        native.autorefreshConfiguration?.let {
            native.autoRefreshReconfiguration.reconfigureAutorefresh(it, container)
        }
    }

    private fun handleContainerNull() {
        native.log(Level.ERROR) { containerNullMessage() }
        ad.destroy()
    }

    /**
     * This is read fresh on every call, so each caller sees whatever the holder contains at that
     * moment.
     */
    private fun container() = native.containerHolder

    private companion object {
        fun containerNullMessage() = "Show autorefresh failed. Container is null"
        fun viewableIsNullMessage() = "Cannot reconfigure autorefresh. Viewable is null"
        fun successMessage(layoutName: Any?) = "Show autorefresh success. { layout: $layoutName }"
        fun failureMessage(layoutName: Any?, error: Any?): String =
            "Show autorefresh failure. { layout: $layoutName, error: $error }"
    }
}
