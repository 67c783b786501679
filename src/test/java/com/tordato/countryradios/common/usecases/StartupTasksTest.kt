/*
 * Checks what the start-up tasks do when a play is counted. setUp waits for the application's own
 * start and resets alarms and the alarm database. It then installs a composite tracker whose only
 * working listener records each user property. playStarted runs the tasks as after a play and
 * waits for the zapping alarm. The tests check the usage counters, the reported property, and that
 * zapping pushes replace the no-play ones.
 */
package com.tordato.countryradios.common.usecases

import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.CompositeAnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.localpushes.LocalPushTestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTasksTest {

    private val app = CountryRadiosApplication.getInstance()
    private val userProperties = mutableListOf<Pair<String, String?>>()

    @Before
    fun setUp() {
        // Resetting first keeps alarms and rows left by the application's own start, or by an
        // earlier test, out of every assertion.
        LocalPushTestSupport.awaitStartAndReset(app)
        app.analyticsManager = CompositeAnalyticsTracker(listOf(object : AnalyticsListener {
            override fun onUserProperty(key: String, value: String?) {}
            // The composite tracker hands its user properties to onEvent.
            override fun onEvent(key: String, value: String?) {
                // The list is guarded by its own lock because the test thread reads it while the
                // tasks may add to it from another thread.
                synchronized(userProperties) { userProperties += key to value }
            }
            override fun onConsentChanged(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {}
            override fun onEventTracked(event: AnalyticsEvent) {}
        }))
    }

    /** The call a screen makes after it asks for a station to play. */
    private fun playStarted() {
        StartupTasks.runStartupTasks(appStartup = true, initAds = true, scheduleLocalPushes = true)
        // Scheduling finishes off the test thread; awaitAlarm polls up to 200 times at 50 ms,
        // failing after about ten seconds.
        LocalPushTestSupport.awaitAlarm(app, "zapping_between_0_and_3")
    }

    @Test
    fun aPlayIsCountedAsAZappingOfThisMonthAndReported() {
        playStarted()

        // One play sets both listeningTime and sessionStartTime to 1, and the user property
        // reports that count as the string "1".
        assertEquals(1L, app.appUsageTracker.listeningTime)
        assertEquals(1L, app.appUsageTracker.sessionStartTime)
        assertEquals(listOf<Pair<String, String?>>("ZAPPINGS_PER_MONTH" to "1"), userProperties)
    }

    @Test
    fun afterTheFirstPlayTheZappingPushesReplaceTheNoPlayPushes() {
        // runBlocking runs the suspending start tasks with no play counted, which schedules the
        // no-play pushes at days 1, 2 and 4.
        kotlinx.coroutines.runBlocking { app.runStartupTasks() }
        assertEquals(listOf(1, 2, 4), LocalPushTestSupport.alarms(app)
            .filter { it.categoryKey == "play_radio_less_than_1" }.map { it.days }.sorted())

        playStarted()

        val alarms = LocalPushTestSupport.alarms(app)
        assertEquals(emptyList<Int>(), alarms.filter { it.categoryKey == "play_radio_less_than_1" }.map { it.days })
        val zapping = alarms.single { it.categoryKey == "zapping_between_0_and_3" }
        // The zapping push is due two days after first open, 30 minutes early.
        assertEquals(2 to -30, zapping.days to zapping.offsetMinutes)
    }

    @Test
    fun aStartWithoutAPlayCountsNothing() {
        // With appStartup false, nothing is counted and no alarm is set, even though local pushes
        // were asked for.
        StartupTasks.runStartupTasks(appStartup = false, initAds = true, scheduleLocalPushes = true)

        assertEquals(0L, app.appUsageTracker.listeningTime)
        assertEquals(emptyList<LocalPushTestSupport.Alarm>(), LocalPushTestSupport.alarms(app))
    }
}
