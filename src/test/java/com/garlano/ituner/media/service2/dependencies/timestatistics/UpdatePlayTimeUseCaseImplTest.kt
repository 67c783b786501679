/*
 * Checks that UpdatePlayTimeUseCaseImpl adds tracked time to the stored total and session play
 * times once per sync, and reports crossing five hours to analytics once. Both collaborators are
 * java.lang.reflect.Proxy fakes. The usage tracker answers every getX call from the map entry with
 * that method's name, and stores every setX call under "getX". The analytics fake records the name
 * of every method called on it.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdatePlayTimeUseCaseImplTest {

    /**
     * 17999 seconds is one second short of five hours (18000 seconds), so adding any whole second
     * crosses the mark.
     */
    private val stored = mutableMapOf("getTotalPlayTime" to 17999L, "getSessionPlayTime" to 0L)
    private val events = mutableListOf<String>()

    private val usage = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppUsageTrackerModule::class.java)) { _, m, args ->
        when {
            m.name.startsWith("get") -> stored[m.name]
            // For example, "setTotalPlayTime" becomes "g" + "etTotalPlayTime", which is
            // "getTotalPlayTime". The first argument must be a Long.
            m.name.startsWith("set") -> { stored["g" + m.name.substring(1)] = args[0] as Long; null }
            else -> null
        }
    } as AppUsageTrackerModule

    private val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsManager2::class.java)) { _, m, _ ->
        events += m.name; null
    } as AnalyticsManager2

    @Test
    fun playedTimeIsAddedOnceAndCrossingFiveHoursIsReportedOnce() {
        val useCase = UpdatePlayTimeUseCaseImpl(usage, analytics)

        useCase.startTracking()
        // Sleeping just over a second ensures at least one whole second is tracked, pushing the
        // total to 18000 or more.
        Thread.sleep(1100)
        useCase.stopAndSync()
        val total = stored.getValue("getTotalPlayTime")
        // Times are cleared after a sync, so a second stop adds nothing.
        useCase.stopAndSync()

        assertTrue(total >= 18000L)
        assertEquals(total, stored.getValue("getTotalPlayTime"))
        // The session time started at 0, so it must equal exactly what this sync added to the
        // total.
        assertEquals(total - 17999L, stored.getValue("getSessionPlayTime"))
        // Only one event is recorded even though stopAndSync ran twice.
        assertEquals(listOf("listenedOver5Hours"), events)
    }
}
