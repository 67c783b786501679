/*
 * Reacts to package-replaced and power connect or disconnect broadcasts, handled inside
 * ThreadUtils.execute by the base receiver, and calls AndroidValleLinImpl.initializeIfEnabled when
 * the action qualifies. Power actions qualify only when the work settings' initializeOnPwrConn
 * flag is set.
 */
package io.vallelin.locs.receiver

import android.content.Context
import android.content.Intent
import io.vallelin.locs.initialize.AndroidValleLinImpl
import io.vallelin.locs.utils.provideWorkSettings

@PublishedApi
internal class InitializeReceiver: BaseBroadcastReceiver() {


    companion object {

        private val POWER_ACTIONS =
            listOf(
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED
            )

    }

    /**
     * ************************************************
     *
     * From [BaseBroadcastReceiver]
     *
     * ************************************************
     * */

    override fun doOnReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action

        // A missing context, intent or action skips initialization without any error.
        if (context != null && intent != null && action != null) {
            if (shouldInitialize(context, action)) {
                AndroidValleLinImpl.initializeIfEnabled(context)
            }
        }
    }

    fun isPwrInitAllowed(context: Context, intentAction: String): Boolean {
        return POWER_ACTIONS.contains(intentAction) &&
                provideWorkSettings(context).initializeOnPwrConn
    }

    fun shouldInitialize(context: Context, intentAction: String): Boolean {
        // A package replacement qualifies whatever the settings say; ACTION_POWER_CONNECTED with
        // initializeOnPwrConn false returns false.
        return Intent.ACTION_MY_PACKAGE_REPLACED == intentAction
                || isPwrInitAllowed(context, intentAction)
    }
}
