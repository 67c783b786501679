/*
 * Checks local-push scheduling against Robolectric's alarm manager. Each test starts from the
 * reset state LocalPushTestSupport gives, runs the application's start tasks, and reads each alarm
 * back as its category, days and offset. assertDelaysFromFirstOpen compares every alarm's delay
 * with the first-open time that tracker.totalTime holds in seconds. fire sends one alarm's pending
 * intent, to check when a push is shown and reported and when it is dropped.
 */
package com.tordato.countryradios.localpushes

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.CompositeAnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.spec.LocalPushCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class LocalPushSchedulerTest {

    private val app = CountryRadiosApplication.getInstance()
    /**
     * A getter, so each use reads the tracker the application holds at that moment.
     */
    private val tracker get() = app.appUsageTracker

    private val day = 24 * 60 * 60 * 1000L
    private val minute = 60 * 1000L

    @Before
    fun setUp() {
        // The application's own onCreate ran the start tasks: they scheduled the churn push.
        LocalPushTestSupport.awaitStartAndReset(app)
    }

    /**
     * Sorting by the triple's string form makes the list independent of the order in which alarms
     * were set.
     */
    private fun scheduled() = LocalPushTestSupport.alarms(app)
        .map { Triple(it.categoryKey, it.days, it.offsetMinutes) }.sortedBy { it.toString() }

    /** Each alarm fires at first open + its days + its offset; the clock has moved on a little since first open. */
    private fun assertDelaysFromFirstOpen() {
        // sinceFirstOpen is in milliseconds. For a push at day 1 and offset -15, the expected
        // delay is 86,400,000 - 900,000 - sinceFirstOpen ms, and a 5-second tolerance absorbs the
        // time the test takes.
        val sinceFirstOpen = System.currentTimeMillis() - tracker.totalTime * 1000L
        for (alarm in LocalPushTestSupport.alarms(app)) {
            val expected = alarm.days * day + alarm.offsetMinutes * minute - sinceFirstOpen
            assertTrue("${alarm.categoryKey} ${alarm.delayMs} vs $expected", Math.abs(alarm.delayMs - expected) < 5000)
        }
    }

    @Test
    fun theStartTasksScheduleTheNoPlayAndChurnPushesFromFirstOpen() {
        runBlocking { app.runStartupTasks() }

        assertEquals(listOf(
            Triple("churned_7_days_or_more", 32, 0),
            Triple("play_radio_less_than_1", 1, -15),
            Triple("play_radio_less_than_1", 2, -15),
            Triple("play_radio_less_than_1", 4, -15),
        ), scheduled())
        assertDelaysFromFirstOpen()
        assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel("CID_SUGGESTIONS"))
    }

    @Test
    fun theZappingCategoryFollowsThePlaysCounted() = runBlocking {
        // Each count from 0 to 4 is written to listeningTime before asking for the categories.
        val byPlays = (0..4).associateWith { plays ->
            tracker.listeningTime = plays.toLong()
            LocalPushScheduler.loadZappingCategories(tracker)
        }

        // The boundaries: 0 plays means no play yet, 1 to 3 plays is the middle band, and 4 plays
        // is above 3.
        assertEquals(mapOf(
            0 to LocalPushCategory.PLAY_RADIO_LESS_THAN_1,
            1 to LocalPushCategory.ZAPPING_BETWEEN_0_AND_3,
            2 to LocalPushCategory.ZAPPING_BETWEEN_0_AND_3,
            3 to LocalPushCategory.ZAPPING_BETWEEN_0_AND_3,
            4 to LocalPushCategory.ZAPPING_GREATER_THAN_3,
        ), byPlays)
    }

    @Test
    fun pushesWhoseTimeHasPassedAreNotScheduled() {
        // First open three days ago, in seconds. The day-1 and day-2 pushes, each 15 minutes
        // early, are already past; only day 4 and the day-32 churn push remain.
        tracker.totalTime = System.currentTimeMillis() / 1000 - 3 * 24 * 60 * 60

        runBlocking { app.runStartupTasks() }

        assertEquals(listOf(
            Triple("churned_7_days_or_more", 32, 0),
            Triple("play_radio_less_than_1", 4, -15),
        ), scheduled())
        assertDelaysFromFirstOpen()
    }

    @Test
    fun withoutAFirstOpenTimeNoPushIsScheduled() {
        // Zero stands for no recorded first open, and then nothing is scheduled.
        tracker.totalTime = 0L

        runBlocking { app.runStartupTasks() }

        assertEquals(emptyList<Triple<String, Int, Int>>(), scheduled())
    }

    @Test
    fun aRestartSetsTheStoredPushesAgain() {
        app.getDatabase()
        runBlocking { app.runStartupTasks() }
        val before = scheduled()
        val manager = app.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
        // Only the system alarms are cancelled; the stored rows remain, so the boot broadcast must
        // set the alarms again from the database.
        shadowOf(manager).scheduledAlarms.forEach { manager.cancel(it.operation) }

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, LocalPushNotificationReceiver::class.java))
        // Idling runs the receiver; awaitAlarm waits for the first alarm to be set again, and the
        // short sleep gives the others time to follow.
        shadowOf(Looper.getMainLooper()).idle()
        LocalPushTestSupport.awaitAlarm(app, "play_radio_less_than_1")
        Thread.sleep(200)

        // The same categories, days and offsets as before, with delays still counted from first
        // open.
        assertEquals(before, scheduled())
        assertDelaysFromFirstOpen()
    }

    private fun fire(categoryKey: String, days: Int) {
        val manager = app.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
        // single fails unless exactly one alarm carries this category and day count. Sending its
        // pending intent and idling then runs the receiver as if the alarm fired.
        val alarm = shadowOf(manager).scheduledAlarms.single {
            val intent = shadowOf(it.operation).savedIntent
            intent.getStringExtra("com.tordato.localpushes.EXTRA_CATEGORY_KEY") == categoryKey &&
                intent.getIntExtra("com.tordato.localpushes.EXTRA_DAYS_AFTER_FIRST_OPEN", -1) == days
        }
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDuePushIsShownAndReported() {
        val events = mutableListOf<AnalyticsEvent>()
        app.analyticsManager = CompositeAnalyticsTracker(listOf(object : AnalyticsListener {
            override fun onUserProperty(key: String, value: String?) {}
            override fun onEvent(key: String, value: String?) {}
            override fun onConsentChanged(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {}
            override fun onEventTracked(event: AnalyticsEvent) { synchronized(events) { events += event } }
        }))
        app.getDatabase()
        runBlocking { app.runStartupTasks() }

        fire("play_radio_less_than_1", 2)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Polls up to 100 times at 50 ms for the report, since the push is handled off the test
        // thread.
        repeat(100) { if (synchronized(events) { events.isEmpty() }) Thread.sleep(50) }

        val shown = notifications.allNotifications.single()
        assertEquals("Top stations", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("See what people are listening to.", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        // The event carries the category, the day and offset as "days=2,offset=-15", the
        // notification title, and the SHOWED status.
        assertEquals(listOf<AnalyticsEvent>(AnalyticsEvent.LocalPush("play_radio_less_than_1", "days=2,offset=-15", "Top stations", "SHOWED")), events)
    }

    @Test
    fun aPushForAGroupTheUserHasLeftIsNotShown() {
        app.getDatabase()
        runBlocking { app.runStartupTasks() }
        // The session started after scheduling is what the receiver finds when the alarm fires, so
        // this due push must be dropped.
        tracker.startSession()

        fire("play_radio_less_than_1", 2)
        // Nothing signals that a push was dropped, so a fixed wait precedes the check for no
        // notification.
        Thread.sleep(500)

        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
