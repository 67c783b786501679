/*
 * Handles a tap on an item in the recent content notification. It takes the item's media id from
 * the intent, cancels the notification and connects to MediaService2 through a
 * MediaBrowserConnection. Once connected, it asks the session to play that id and logs an
 * analytics event with the item's position. The broadcast is held open with goAsync until
 * PlayMediaCallback has issued the play request and then disconnects.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaId
import timber.log.Timber

/**
 * Plays the media item picked from the recent content notification.
 */
class RecentContentActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        when (intent.action) {
            ACTION_PLAY_ID -> {
                // A null result from MediaId.parse drops the broadcast before the notification is
                // cancelled or goAsync is called.
                val mediaId = intent.getStringExtra(EXTRA_MEDIA_ID).let { MediaId.parse(it) }
                if (mediaId == null) {
                    Timber.w("Can't recognize mediaId of an intent, ignoring it")
                    return
                }
                RecentContentNotifier.cancelNotification(context)

                val pendingResult = this.goAsync()
                // If the position extra is missing, the position defaults to 0.
                val itemPosition = intent.getIntExtra(EXTRA_ITEM_POSITION, 0)
                // The connection outlives this onReceive call, so it is built on the application
                // context and not on the receiver's context.
                val appContext: Context = context.applicationContext

                val connection = MediaBrowserConnection(appContext, MediaService2::class.java)
                val callback = PlayMediaCallback(
                    connection = connection,
                    pendingResult = pendingResult,
                    mediaId = mediaId,
                    position = itemPosition,
                )
                // The listener is attached before connect, so the callback is already in place
                // when the connection reports it is connected.
                connection.setConnectedListener(callback)
                connection.connect()
            }
        }
    }

    private class PlayMediaCallback(
        private val connection: MediaBrowserConnection,
        private val pendingResult: PendingResult,
        private val mediaId: MediaId,
        private val position: Int,
    ) : MediaBrowserConnection.ConnectedListener {

        /**
         * This flag makes disconnect and finish run at most once per callback.
         */
        private var finished = false

        override fun onConnected(controller: MediaControllerCompat) {
            controller.transportControls.playFromMediaId(mediaId.idString, null)

            // Add analytics
            try {
                val analytics = AppApplication.getInstance().analyticsManager
                analytics.trackEvent(AnalyticsEvent.NotifSuggestedPlay(position))
            } catch (ignore: Throwable) {
                // ignore
            }

            finishPending()
        }

        override fun onDisconnected() {}

        /**
         * Releases the media connection first and then the broadcast's pending result.
         */
        private fun finishPending() {
            if (finished) return
            finished = true
            connection.disconnect()
            pendingResult.finish()
        }
    }

    companion object {
        private const val ACTION_PLAY_ID = "com.tordato.recentcontent.ACTION_PLAY_ID"

        /**
         * These are the extras that onReceive reads: the media id string and the item's position
         * in the notification.
         */
        const val EXTRA_MEDIA_ID = "com.tordato.recentcontent.EXTRA_MEDIA_ID"
        const val EXTRA_ITEM_POSITION = "com.tordato.recentcontent.EXTRA_ITEM_POSITION"
    }

}
