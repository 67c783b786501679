/*
 * Tests an alarm from scheduling to playback. Station 2's stream row and the alarm preferences
 * point at the local content server. Resetting the alarm schedules it in the shadow AlarmManager,
 * and firing it starts AlarmService. The test then creates MediaService2, registers its binder for
 * AlarmService's bind, and hands the play-alarm command to the media session's callback. Playback
 * is checked through the session's state and the foreground notification's title.
 */
package com.garlano.ituner.media.service2

import com.garlano.testing.runUntil
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.AlarmNotificationHelper
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AlarmPlaybackTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalContentServer(0).start()
    /**
     * Both controllers are nullable, so tearDown destroys only the services this test managed to
     * create.
     */
    private var media: ServiceController<MediaService2>? = null
    private var alarm: ServiceController<AlarmService>? = null

    @After
    fun tearDown() {
        alarm?.destroy()
        media?.destroy()
        server.stop()
    }

    @Test
    fun theAlarmSetInTheSettingsFiresAndPlaysItsStation() {
        // The alarm plays station 2, whose stream is its playlist on the local content server.
        // The asset's stream rows point at the default port; this test's server has its own.
        MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
        MyApplication.getInstance().daoSession.getGDAOStreamDao()
            .insert(GDAOStream(null, server.baseUrl() + "streams/2.pls", 1L, 1L, 2L, null))
        // The alarm is set for 07:30, enabled, with an empty day set, and plays station id "2".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_key_alarm_time), "07:30")
            .putStringSet(app.getString(R.string.pref_key_alarm_days), emptySet())
            .putBoolean(app.getString(R.string.pref_key_alarm_enabled), true)
            .putString(app.getString(R.string.pref_key_alarm_radio), "2")
            .commit()
        // No network but the loopback: the reachability check then looks up no outside host.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // This makes the shadow AlarmManager report that exact alarms may be scheduled, so
        // resetAlarm can schedule one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)

        // The alarm is armed from the settings, and its time comes.
        AlarmNotificationHelper.resetAlarm(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Picks the alarm whose PendingIntent carries the start action, skipping any scheduled
        // without an operation. first() throws if resetAlarm scheduled no such alarm.
        val start = alarms.scheduledAlarms.first { it.operation != null && shadowOf(it.operation).savedIntent.action == "AlarmScheduler.ACTION_ALARM_START" }
        alarms.fireAlarm(start)
        // Runs the fired alarm's delivery on the main looper before started services are read.
        ShadowLooper.idleMainLooper()

        // AlarmScheduler starts the alarm service in the foreground, which connects to the media service.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == AlarmService::class.java.name }
        // The media service and its browser binder must be registered before AlarmService is
        // created, so that its bind call finds this binder.
        media = Robolectric.buildService(MediaService2::class.java).create()
        val binder = media!!.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java), binder)
        // AlarmService is built with the intent the alarm actually started, so onStartCommand sees
        // the same extras.
        alarm = Robolectric.buildService(AlarmService::class.java, started).create()
        assertNotNull(shadowOf(alarm!!.get()).lastForegroundNotification)
        // Waits until AlarmService's bind to the media service has been recorded. Then it idles
        // the looper so that the connection callback runs.
        runUntil { shadowOf(app).boundServiceConnections.isNotEmpty() }
        ShadowLooper.idleMainLooper()

        // Its COMMAND_PLAY_ALARM reaches the session as the system hands it over: Robolectric's
        // framework MediaController does not reach a session.
        MediaService2Test.sessionCallback(media!!.get()).onCommand(MediaService2.COMMAND_PLAY_ALARM, null, null)
        val session = mediaSession()
        runUntil { session.controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.controller.playbackState?.state)
        val notification = shadowOf(media!!.get()).lastForegroundNotification
        // The title is station 2's name as served by the local content server.
        assertEquals("Capital Pop Hits", notification.extras.getCharSequence("android.title").toString())
    }

    /**
     * Reads the service's private session field by reflection, because the service does not expose
     * it.
     */
    private fun mediaSession(): MediaSessionCompat {
        val field = MediaService2::class.java.getDeclaredField("mediaSessionCompat").apply { isAccessible = true }
        return field.get(media!!.get()) as MediaSessionCompat
    }
}
