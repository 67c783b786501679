/*
 * Drives the suggestions notification end to end under Robolectric. Each test seeds recent and
 * favourite stations through UserDataRepository and writes the NOTIF_WIDGET_ITEMS JSON as remote
 * config defaults. It then either calls the application's usage-tracker hook to schedule the
 * alarm, or calls WidgetSuggestions directly. The scheduled alarm's PendingIntent is sent by hand,
 * and the posted notification's expanded view is inflated so its titles can be read and its first
 * tile clicked. Remote config is process-wide here, so the @After hook restores a negative delay
 * to keep later tests from finding a suggestion alarm.
 */
package com.tordato.countryradios.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.playables.PlayablesUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import android.widget.FrameLayout
import android.widget.TextView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.playables.suggestions.WidgetSuggestions
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.testing.runUntil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RecentContentNotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the database is looked up from the application instance on each use rather than
     * once at construction.
     */
    private val db get() = MyApplication.getInstance().getDatabase()

    /**
     * Only defaults are set, so this JSON is what FirebaseRemoteConfig returns for the key while
     * no fetched value is active.
     */
    private fun configure(json: String) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("NOTIF_WIDGET_ITEMS" to json))

    @After
    fun switchSuggestionsOff() {
        configure("""{"schedule_delay": -1, "pos_1": "recent", "pos_2": "recent", "pos_3": "recent", "pos_4": "recent"}""")
    }

    /**
     * Keeps only the alarms whose PendingIntent targets AppNotificationsAlarmReceiver, so alarms
     * scheduled by other code don't change the counts below.
     */
    private fun suggestionAlarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == AppNotificationsAlarmReceiver::class.java.name }

    private fun titles(notification: Notification): List<String> {
        // Inflates the expanded RemoteViews into a throwaway parent so findViewById can reach
        // them; the four ids are read in this fixed order.
        val view = notification.bigContentView.apply(app, FrameLayout(app))
        return listOf(R.id.z4, R.id.A4, R.id.B4, R.id.C4).map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun afterUseTheAlarmSetAtStartFiresAndTheNotificationSuggestsTheRecentAndFavouriteStationsWhoseTileOpensTheirLink() {
        UserDataRepository().saveSelectable(Radio.getById(db, 4L)!!)
        UserDataRepository().setSelected(Radio.getById(db, 5L)!!, true)
        configure("""{"schedule_delay": 3600, "pos_1": "recent", "pos_2": "favorite", "pos_3": "top", "pos_4": "top"}""")

        CountryRadiosApplication.getInstance().onUsageTrackerCreated()

        // single() also asserts that exactly one suggestion alarm exists after the hook has run.
        val alarm = suggestionAlarms().single()
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // Sends the PendingIntent as AlarmManager would when the alarm fires; the notification
        // doesn't appear at once, hence the wait for id 1110.
        alarm.operation!!.send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        runUntil { notifications.getNotification(1110) != null }
        val shown = titles(notifications.getNotification(1110))
        assertEquals(listOf("Clyde Classics", "Valley Voices"), shown.take(2))
        // pos_3 and pos_4 are both top, yet four distinct non-empty titles are expected, so the
        // two top slots must pick stations different from each other and from the first two.
        assertEquals(4, shown.filter { it.isNotEmpty() }.distinct().size)

        // The first tile opens the splash with the station's link, which the main screen plays.
        notifications.getNotification(1110).bigContentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.e).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component?.className)
        assertEquals("countryradios://radio/4", opened.dataString)
        // Positions count from 1: the first tile carries 1, while the default of 0 would mean the
        // extra is missing.
        assertEquals(1, opened.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0))
    }

    @Test
    fun eachSlotTakesItsFirstSourceWithANewStationElseTheNextTopStationAndANegativeDelayClearsTheAlarm() {
        UserDataRepository().saveSelectable(Radio.getById(db, 4L)!!)
        UserDataRepository().setSelected(Radio.getById(db, 4L)!!, true)
        UserDataRepository().setSelected(Radio.getById(db, 5L)!!, true)
        // A positive delay makes the hook schedule an alarm, and pos_4 lists an id with no station
        // before falling back to recent.
        configure("""{"schedule_delay": 60, "pos_1": "recent", "pos_2": "favorite", "pos_3": "favorite", "pos_4": "99999, recent"}""")
        val tabs = MyApplication.getInstance().homeTabsRepository
        val picked = runBlocking {
            WidgetSuggestions(UserDataRepository(), PlayablesUseCase2(tabs, CountryContentRepository()), PlayablesUseCase(tabs, CountryContentRepository())).loadWidgetItems()
        }
        // Favourites come newest first; the second favourite slot meets station 4, already placed, and takes the
        // next top station; the last slot's unknown id and used-up recents give way to the next top station too.
        assertEquals(listOf(4L, 5L, 1L, 7L), listOf(picked.position1, picked.position2, picked.position3, picked.position4).map { it!!.id })

        CountryRadiosApplication.getInstance().onUsageTrackerCreated()
        assertEquals(1, suggestionAlarms().size)
        // The same hook both schedules and clears: with a positive delay one alarm is pending, and
        // once the delay of -1 is configured, calling it again removes that alarm.
        switchSuggestionsOff()
        CountryRadiosApplication.getInstance().onUsageTrackerCreated()
        assertEquals(0, suggestionAlarms().size)
    }
}
