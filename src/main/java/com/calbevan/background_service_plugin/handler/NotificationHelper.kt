/*
 * Shows and cancels one ongoing, low-priority status notification with pending and stored counts
 * and an OK/error flag. The constructor creates the channel first so later posts have a target.
 * Every post shares one ID, so it replaces the previous notification. The methods are open so a
 * subclass supplied through NotificationHandlerFactory can change them.
 */
package com.calbevan.background_service_plugin.handler

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.calbevan.background_service_plugin.R

open class NotificationHelper(context: Context) {

    private val appContext = context.applicationContext
    private val notificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // createChannel is open and runs from this constructor, so a subclass override executes
        // before that subclass's own fields are initialized.
        createChannel()
    }

    open fun showNotification(pendingCount: Int, storedCount: Int, statusCode: Int) {
        val notification = buildNotification(pendingCount, storedCount, statusCode)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    open fun cancel() {
        notificationManager.cancel(NOTIFICATION_ID)
    }

    open fun createChannel() {
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Background Service",
            importance
        ).apply {
            description = "Notifications for the background service status"
            enableLights(false)
            enableVibration(false)
            setShowBadge(false)
        }
        // Creating a channel whose ID already exists is allowed. It updates the name and
        // description but keeps the importance set the first time.
        notificationManager.createNotificationChannel(channel)
    }

    open fun buildNotification(
        pendingCount: Int,
        storedCount: Int,
        statusCode: Int
    ): android.app.Notification {
        // getIdentifier returns 0 when the host app defines no drawable with this name.
        val iconResId = appContext.resources.getIdentifier(
            "com_calbevan_background_service_plugin_ic_notification",
            "drawable",
            appContext.packageName
        )

        // On 0, the plugin's bundled icon is used, so a host app overrides the icon just by
        // defining that drawable.
        val iconToUse = if (iconResId != 0) iconResId else R.drawable.ic_notification

        // Any nonzero code shows "Errors occurred". For example, pending 3, stored 10, status 0
        // gives "Pending: 3, Stored: 10, Status: OK".
        val contentText = "Pending: $pendingCount, Stored: $storedCount, Status: " +
            if (statusCode == 0) "OK" else "Errors occurred"

        val builder = NotificationCompat.Builder(appContext, CHANNEL_ID)
            .setSmallIcon(iconToUse)
            .setContentTitle("Background Service Running")
            .setContentText(contentText)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)

        val launchIntent = appContext.packageManager
            ?.getLaunchIntentForPackage(appContext.packageName)

        // A null launch intent means the package has no launcher activity, and the notification
        // then gets no tap action.
        if (launchIntent != null) {
            launchIntent.apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates the same PendingIntent on
            // every build instead of adding new ones.
            val pendingIntent = PendingIntent.getActivity(
                appContext,
                0,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.setContentIntent(pendingIntent)
        }

        return builder.build()
    }

    companion object {
        private const val CHANNEL_ID = "background_service_channel"
        /**
         * showNotification and cancel share this ID, so cancel removes exactly what was posted.
         */
        private const val NOTIFICATION_ID = 1
    }
}
