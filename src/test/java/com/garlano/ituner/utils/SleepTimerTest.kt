/*
 * Checks the sleep timer through Robolectric's shadows of AlarmManager and NotificationManager and
 * the default shared preferences. Starting the timer sets an elapsed-realtime wakeup alarm, a
 * future end time and notification 3. When that alarm fires, the end time is reset to 0 and
 * MediaService2 is started with a media-stop key event. Cancelling removes the timer's alarm, the
 * notification and the end time, and restore schedules the alarm again from the stored minutes.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.view.KeyEvent
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * The preference key under which the end time is stored, read from a string resource.
     */
    private val endTimeKey = app.getString(R.string.U0)

    @Test
    fun finishedTimerSendsStopToTheMediaService() {
        // 15 * 60_000 ms is a 15-minute timer.
        UserSleepTimerUseCase.startSleepTimer(app, prefs, 15 * 60_000L)

        val alarm = alarms.peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm!!.type)
        // The end time is stored as wall-clock milliseconds, so it must lie after the current
        // time.
        assertTrue(prefs.getLong(endTimeKey, 0L) > System.currentTimeMillis())
        assertNotNull(notifications.getNotification(3))

        // Sending the alarm's PendingIntent stands for the alarm going off; idleMainLooper then
        // runs what that posted to the main thread.
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()

        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0L, prefs.getLong(endTimeKey, -1L))
        // nextStartedService takes the next intent that the application passed to startService, as
        // recorded by the shadow.
        val started = shadowOf(app).nextStartedService
        assertEquals(Intent.ACTION_MEDIA_BUTTON, started.action)
        assertEquals("com.garlano.ituner.media.service2.MediaService2", started.component!!.className)
        // The stop arrives as a KeyEvent in the intent's EXTRA_KEY_EVENT, as for a media button
        // press.
        val key = started.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!
        assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, key.keyCode)
    }

    @Test
    fun cancelRemovesAlarmNotificationAndEndTime() {
        UserSleepTimerUseCase.startSleepTimer(app, prefs, 60_000L)

        UserSleepTimerUseCase.cancelSleepTimer(app, prefs)

        // The start tasks' local-push alarms may be set beside it.
        assertNull(alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == "com.tordato.action.ACTION_STOP_TIMER" })
        // Notification 3 is the timer's; it must be gone after cancelling.
        assertNull(notifications.getNotification(3))
        assertEquals(0L, prefs.getLong(endTimeKey, -1L))
    }

    @Test
    fun alarmUsesStoredMinutesAndRestoreReschedules() {
        // Stores 30 minutes and an end time 30 minutes ahead; apply() updates the in-memory
        // preferences at once, so restore sees both values.
        prefs.edit().putInt(app.getString(R.string.pref_key_sleep_timer_minutes), 30)
            .putLong(endTimeKey, System.currentTimeMillis() + 30 * 60_000L).apply()

        SleepTimerHelper.restore(app, prefs)

        val alarm = alarms.peekNextScheduledAlarm()!!
        // The delay is measured on the elapsed-realtime clock the alarm uses; the assertion
        // expects exactly the 30 stored minutes.
        val delay = alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime()
        assertEquals(30 * 60_000L, delay)
    }
}
