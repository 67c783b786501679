/*
 * Turns start and stop requests into broadcasts addressed to SdkReceiver itself. When one arrives,
 * it starts or stops the service class that SdkServiceProvider names.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.weplansdk.SdkServiceProvider

/** Starts and stops the SDK's service (sent to itself so it runs in the receiver's process). */
class SdkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context no service can be started, so the broadcast is dropped silently.
        context ?: return
        val service = Intent(context, SdkServiceProvider.getServiceClass())
        // Any other action, or a null intent, does nothing.
        when (intent?.action) {
            ACTION_START -> context.startService(service)
            ACTION_STOP -> context.stopService(service)
        }
    }

    companion object {
        private const val ACTION_START = "com.zalrobex.sdk.START"
        private const val ACTION_STOP = "com.zalrobex.sdk.STOP"

        fun start(context: Context) = send(context, ACTION_START)

        fun stop(context: Context) = send(context, ACTION_STOP)

        private fun send(context: Context, action: String) {
            // The explicit component plus setPackage keep the broadcast inside this app.
            context.sendBroadcast(Intent(context, SdkReceiver::class.java).setAction(action).setPackage(context.packageName))
        }
    }
}
