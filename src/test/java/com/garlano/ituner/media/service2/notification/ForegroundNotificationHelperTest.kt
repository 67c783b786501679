/*
 * Drives ForegroundNotificationHelper with a real Robolectric service and MediaSessionCompat, and
 * reads the effects from the shadow service, the shadow application and the shadow
 * NotificationManager. The playing notification starts the service and makes it foreground under
 * id 34 with a pause action. The paused one leaves foreground but keeps the notification and shows
 * a play action. destroyNotification stops the service and removes the notification. The service
 * is started only once until the notification is destroyed.
 */
package com.garlano.ituner.media.service2.notification

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundNotificationHelperTest {

    /**
     * A bare service that cannot be bound; it only gives the helper a component to start and make
     * foreground.
     */
    class PlayerService : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    /**
     * These fields are built again for each test, because JUnit creates a new test class instance
     * for every test method.
     */
    private val service = Robolectric.setupService(PlayerService::class.java)
    private val session = MediaSessionCompat(service, "test")
    private val helper = ForegroundNotificationHelper(
        service, MediaServiceNotificationManager(service, session.sessionToken)
    )
    private val station = MediaServiceDisplayPlayable(MediaId.RadioId(7), "Local Station", "Local Artist - Local Song", "")
    private val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))

    /**
     * Every state offers play, pause and skip to next, at position 0 and speed 1, so any
     * difference in actions comes from the state alone.
     */
    private fun state(state: Int) = PlaybackStateCompat.Builder()
        .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        .setState(state, 0, 1f).build()

    /**
     * Reads the action titles of notification 34, the same id the foreground checks expect.
     */
    private fun actionTitles() = notifications.getNotification(34)!!.actions.map { it.title.toString() }

    @Test
    fun playingPausedAndStoppedStation() {
        helper.showPlayingNotification(state(PlaybackStateCompat.STATE_PLAYING), station)

        val shadowService = shadowOf(service)
        assertEquals(34, shadowService.lastForegroundNotificationId)
        // nextStartedService takes the latest start intent, and its class shows that the helper
        // started this service.
        assertEquals(PlayerService::class.java.name, shadowOf(service.application).nextStartedService.component!!.className)
        val playing = shadowService.lastForegroundNotification
        // "android.title" is the key under which Notification stores its content title.
        assertEquals("Local Station", playing.extras.getCharSequence("android.title").toString())
        assertTrue(actionTitles().contains(service.getString(R.string.content_description_player_pause)))

        helper.showPausedNotification(state(PlaybackStateCompat.STATE_PAUSED), station)
        // Pausing stops foreground mode but keeps the notification visible.
        assertTrue(shadowService.isForegroundStopped)
        assertFalse(shadowService.notificationShouldRemoved)
        assertTrue(actionTitles().contains(service.getString(R.string.content_description_player_play)))

        helper.destroyNotification()
        // Destroying both stops the service and removes the notification.
        assertTrue(shadowService.isStoppedBySelf)
        assertTrue(shadowService.notificationShouldRemoved)
    }

    @Test
    fun serviceIsStartedOnceUntilTheNotificationIsDestroyed() {
        helper.showLoadingNotification(state(PlaybackStateCompat.STATE_CONNECTING), station)
        helper.showPlayingNotification(state(PlaybackStateCompat.STATE_PLAYING), station)
        val app = shadowOf(service.application)
        assertNotNull(app.nextStartedService)
        // nextStartedService consumes one intent per read, so null here shows the loading and
        // playing calls together started the service only once.
        assertNull(app.nextStartedService)

        helper.destroyNotification()
        helper.showPlayingNotification(state(PlaybackStateCompat.STATE_PLAYING), station)
        // After destroyNotification, the next playing notification starts the service again.
        assertNotNull(app.nextStartedService)
    }
}
