/*
 * Logs every broadcast it receives and, on boot completion with a non-null context, calls
 * AlarmNotificationHelper.syncAlarmOnStart; other actions are only logged.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("BootReceiver action received: ${intent?.action}")
        when ((intent?.action)) {
            Intent.ACTION_BOOT_COMPLETED -> {
                if (context != null)
                    AlarmNotificationHelper.syncAlarmOnStart(context)
            }
        }
    }
}
