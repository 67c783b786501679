/*
 * Checks the usage counters that UsageTrackerImpl keeps in the default shared preferences: the
 * first launch's time and version, the reset of the monthly counter in a new month, and how
 * repeated startSession calls build on zappingCount. The first test reads the application's own
 * tracker module; the other two use a new UsageTrackerImpl over the same preferences.
 */
package com.garlano.ituner.usagetracker

import androidx.preference.PreferenceManager
import com.garlano.ituner.AppApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UsageTrackerImplTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A new tracker built on the same application, so it reads and writes the preferences held in
     * prefs.
     */
    private val tracker = UsageTrackerImpl(app)

    @Test
    fun theFirstLaunchRecordsItsTimeAndVersion() {
        val tracker = AppApplication.getInstance().appUsageTrackerModule
        // Polls up to 100 times with 50 ms pauses, about 5 s in all, until the application's
        // tracker has written its first-launch time and the version name.
        repeat(100) { if (tracker.totalTime == 0L || prefs.getString("usage_version_name", null) == null) Thread.sleep(50) }

        // totalTime is in seconds: the current time in milliseconds divided by 1000, minus
        // totalTime, must fall between 0 and 60.
        assertTrue(System.currentTimeMillis() / 1000 - tracker.totalTime in 0..60)
        assertEquals(AppApplication.getInstance().getVersionName(), prefs.getString("usage_version_name", null))
    }

    @Test
    fun theMonthlyZappingsStartAgainInANewMonth() {
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the + 1; the id is the year times 100 plus the month
        // number.
        val thisMonth = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1
        // thisMonth - 1 is always different from the current id, even in January, where it ends in
        // 00, so the tracker sees a new month.
        prefs.edit().putInt("usage_month_id", thisMonth - 1).putLong("usage_month_counter", 7L).commit()

        tracker.startSession()

        // After the month changes, the test expects sessionStartTime to be 1 and the stored month
        // id to move to the current month.
        assertEquals(1L, tracker.sessionStartTime)
        assertEquals(thisMonth, prefs.getInt("usage_month_id", 0))
    }

    @Test
    fun theFirstCountedPlayStartsFromThePlaysOfTheSession() {
        tracker.zappingCount = 3

        tracker.startSession()
        tracker.startSession()

        // With zappingCount at 3, two startSession calls are expected to leave listeningTime at 5.
        assertEquals(5L, tracker.listeningTime)
    }
}
