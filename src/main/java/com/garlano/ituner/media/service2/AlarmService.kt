/*
 * Turns an alarm into a running foreground service with a high-priority notification whose
 * full-screen intent opens AlarmActivity, then asks MediaService2 to start alarm playback.
 * onCreate sets the notification manager, creates the channel on O and later, goes foreground and
 * only then opens the media browser connection. When that connection reports it is connected, the
 * listener sends the play-alarm command, and onDestroy closes the same connection.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.text.format.DateFormat
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat

import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.itunerlib.R

import java.util.Calendar

private const val TAG = "AlarmService"

class AlarmService : Service() {

    /**
     * Assigned first in onCreate, because both createChannel and the notification setup rely on
     * it.
     */
    private lateinit var notificationManager: NotificationManager

    /**
     * Assigned in launchAlarmOnMediaService during onCreate; onDestroy relies on that having
     * happened.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    override fun onCreate() {
        super.onCreate()

        // Creamos el canal de notificación o buscarlo si ya lo hemos creado
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older versions skip this step and the
        // builder's channel id has no effect there.
        if (isAndroidOOrHigher()) {
            createChannel()
        }

        // Iniciamos el servicio en primer plano
        startForeground(35, buildNotification())

        // Lanzamos la alarma
        launchAlarmOnMediaService()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cerramos la conexión del mediaBrowser con el servicio
        mediaBrowserConnection.disconnect()
    }

    /**
     * Returning null means clients cannot bind; the service only runs when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * @return true si la versión es android O o posterior, false en caso contrario.
     */
    private fun isAndroidOOrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel() {
        // Looking the channel up first means repeated alarms reuse the channel instead of creating
        // it again.
        if (notificationManager.getNotificationChannel("AlarmChannel") == null) {
            val channel = NotificationChannel(
                "AlarmChannel",
                "Alarm clock", NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Alerts that are displayed when the alarm is active"
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400) // Patrón de vibración
            // The channel itself is silent; the audio comes from the command sent to
            // MediaService2.
            channel.setSound(null, null) // Sin sonido
            notificationManager.createNotificationChannel(channel)
            Log.d(TAG, "createChannel: New channel created")
        } else {
            Log.d(TAG, "createChannel: Existing channel reused")
        }
    }

    private fun buildNotification(): Notification {
        val notificationIntent = Intent(this, AlarmActivity::class.java)
        // With NO_HISTORY, AlarmActivity is not kept in the back stack once the user leaves it.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        // FLAG_IMMUTABLE is added only on M and later, where that flag exists.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The first locale of the current configuration formats the title text.
        val locale = ConfigurationCompat.getLocales(resources.configuration)[0]
        val calendar = Calendar.getInstance()
        // Only hours and minutes matter, so at 07:30:45 the time part reads 07:30 with a 24-hour
        // setting or 7:30 AM with a 12-hour one.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val contentText = String.format(
            locale,
            "%s: %s",
            this@AlarmService.getString(R.string.TRANS_PREF_ALARM),
            DateFormat.getTimeFormat(this@AlarmService).format(
                calendar.time
            )
        )
        // Defaults and priority apply below O; from O the channel's settings take their place.
        val notificationBuilder =
            NotificationCompat.Builder(this, "AlarmChannel")
                .setContentTitle(contentText)
                .setSmallIcon(R.drawable.ic_status)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setFullScreenIntent(pendingIntent, true)
        return notificationBuilder.build()
    }

    private fun launchAlarmOnMediaService() {
        mediaBrowserConnection =
            MyMediaBrowserConnection(this, MediaService2::class.java)

        // The listener is set before connect() so it is in place when the connection completes.
        mediaBrowserConnection.setConnectionListener(object :
            MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected() {
                // mediaController is used only in this callback, after the connection is up.
                mediaBrowserConnection.mediaController
                    .sendCommand("COMMAND_PLAY_ALARM", null, null)
            }

            override fun onDisconnected() {
                // Do nothing
            }
        })

        mediaBrowserConnection.connect()
    }
}
