package io.vallelin.xlog.utils

import android.util.Log
import io.vallelin.xlog.ValleLinRxJavaPluginsErrorHandler
import io.vallelin.xlog.data.ConfigSettings
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

/**
 * Installs and removes the SDK's global RxJava error handler, which replaces whatever handler
 * RxJavaPlugins held before.
 */
object RxJavaPluginsHelper {

    /**
     * Boolean value used to indicate whether the current [RxJavaPlugins.getErrorHandler]
     * is an instance of [ValleLinRxJavaPluginsErrorHandler].
     *
     * @return `true` if [RxJavaPlugins.getErrorHandler] is an instance of
     * [ValleLinRxJavaPluginsErrorHandler], `false` if not.
     */
    fun currentErrorHandlerIsValleLin() : Boolean {
        return RxJavaPlugins.getErrorHandler() is ValleLinRxJavaPluginsErrorHandler
    }

    /**
     * Attempts to smart cast [RxJavaPlugins.getErrorHandler] as an instance
     * of [ValleLinRxJavaPluginsErrorHandler], returning the value or null if the cast
     * was NOT possible.
     *
     * @return SDK's [ValleLinRxJavaPluginsErrorHandler]
     */
    fun getValleLinErrorHandler() : ValleLinRxJavaPluginsErrorHandler? {
        return RxJavaPlugins.getErrorHandler() as? ValleLinRxJavaPluginsErrorHandler
    }

    /**
     * Determine if the current [RxJavaPlugins.getErrorHandler] is
     * an SDK handler or some other handler.
     *
     * If the current handler is an SDK handler, then return `null`.
     *
     * @return `null` if [RxJavaPlugins.getErrorHandler] is an SDK handler, the current handler if not
     */
    fun getNonValleLinErrorHandler() : Consumer<in Throwable>? {

        // Also returns null when no handler is installed at all, because getErrorHandler() is then
        // null.
        return if (!currentErrorHandlerIsValleLin()) {
            RxJavaPlugins.getErrorHandler()
        } else {
            null
        }

    }

    /**
     * Method used to reset the [RxJavaPlugins] error handler.
     *
     * If the current handler is a [ValleLinRxJavaPluginsErrorHandler], the error handler
     * it replaced is restored, so that an SDK handler never stores another
     * instance of the [ValleLinRxJavaPluginsErrorHandler] as its existing handler.
     */
    fun resetRxJavaPluginsErrorHandlers() {

        // setErrorHandler throws IllegalStateException once RxJavaPlugins.lockdown() has run. This
        // call is not inside the try below, so that exception reaches the caller.
        getValleLinErrorHandler()?.also { valleLinErrorHandler ->
            RxJavaPlugins.setErrorHandler(valleLinErrorHandler.getExistingErrorHandler())
        }

    }

    /**
     * Initializes the [RxJavaPlugins] handler to be used throughout the SDK
     *
     * If the [ConfigSettings.setRxJavaErrorHandler] is NOT true, no
     * [ValleLinRxJavaPluginsErrorHandler] is installed.
     *
     * @param configSettings which have been defined outside SDK
     *
     * @return [ValleLinRxJavaPluginsErrorHandler] or `null`
     */
    @Synchronized
    fun setupRxJavaErrorHandler(configSettings: ConfigSettings) : ValleLinRxJavaPluginsErrorHandler? {

        // Reset first so that no SDK handler is current when the new one is created. This keeps
        // one SDK handler from being stored inside another.
        resetRxJavaPluginsErrorHandlers()

        var valleLinErrorHandler: ValleLinRxJavaPluginsErrorHandler? = null

        // When the flag is off, an SDK handler removed by the reset stays removed, and null is
        // returned.
        if (configSettings.setRxJavaErrorHandler) {
            try {
                valleLinErrorHandler = ValleLinRxJavaPluginsErrorHandler(configSettings)
                    .also {

                        RxJavaPlugins.setErrorHandler(
                            it
                        )

                    }
            } catch (ise: IllegalStateException) {
                // After lockdown the handler can no longer change. The failure is only logged, and
                // null is returned.
                Log.e("RxJavaPluginsHelper", "RxJavaPlugins.lockdown as been set to true")
            }
        }

        return valleLinErrorHandler
    }

}
