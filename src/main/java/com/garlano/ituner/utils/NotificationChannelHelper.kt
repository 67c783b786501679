/*
 * Registers the low-importance channel with the id that AlarmScheduler posts its alarm
 * notification to. Registering again with the same id does not create a duplicate channel.
 */
package com.garlano.ituner.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationChannelHelper {
    fun createDefaultChannel(context: Context) {
        val channel = NotificationChannel(
            "DEFAULT_NOTIFICATION_CHANNEL", "Notifications",
            NotificationManager.IMPORTANCE_LOW
        )

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(listOf(channel))
    }
}
