package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.testing.pointContentApiAt
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.AppState
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.testing.views
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The Settings tab of the main screen's bottom bar, its alarm and sleep-timer widgets.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h2000dp")
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalContentServer
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun startMainScreen() {
        // The settings' events go through LocalBroadcastManager, whose process-wide instance keeps
        // the application it was first made with; each test has its own application.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // The night mode and AppCompat's list of activities it recreates on a change are
        // process-wide: activities of earlier tests are dropped from the list, and this test starts
        // from the system's mode (day here).
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        server = LocalContentServer(0).start()
        pointContentApiAt(app, server.baseUrl())
        StartProgram.reloadGeolocation()
        runBlocking { AppState.awaitGeolocation(5000L) }
        StartProgram.bindProgramServices()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        main.pause().stop().destroy()
        server.stop()
        // The night mode is process-wide; the next test starts from the system's again.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    private fun openSettings(): View {
        val bottomBar = views(main.get().window.decorView).filterIsInstance<BottomNavigationView>().single()
        bottomBar.selectedItemId = R.id.tab_preferences
        StartProgram.runUntilNextActivity(main.get())
        return main.get().window.decorView
    }

    private fun texts(screen: View) = views(screen).filterIsInstance<TextView>().map { it.text.toString() }

    private fun settle() = StartProgram.runUntilNextActivity(main.get())

    /** Taps the settings row with this title, as a user would. */
    private fun tapEntry(screen: View, title: String) {
        val text = views(screen).filterIsInstance<TextView>().first { it.text.toString() == title }
        generateSequence(text as View) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        settle()
    }

    private fun pickInLatestDialog(position: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, position.toLong())
        settle()
    }

    private fun sleepTimerStops() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { it.operation != null && shadowOf(it.operation).savedIntent.action == "com.tordato.action.ACTION_STOP_TIMER" }

    private fun armedAlarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .mapNotNull { it.operation }
        .map { shadowOf(it).savedIntent }
        .filter { it.action == "AlarmScheduler.ACTION_ALARM_START" }

    private fun armedAlarmDays() = armedAlarms().map { it.getIntExtra(AlarmScheduler.EXTRA_WEEK_DAY, -2) }

    @Test
    fun theSettingsTabShowsItsEntries() {
        val screen = openSettings()

        val shown = texts(screen)
        for (entry in listOf("General", "Country", "Dark theme", "Alarm", "Sleep timer", "Version", "Privacy settings")) {
            assertTrue("$entry in $shown", entry in shown)
        }
        // A locked (free) app offers no equalizer.
        assertFalse("Equalizer" in shown)
    }

    @Test
    fun anAlarmSetForATimeAndADayIsArmedAndSwitchingItOffCancelsIt() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val screen = openSettings()
        val alarmSwitch = views(screen).filterIsInstance<SwitchCompat>().single { it.id == com.tordato.radios.gb.R.id.alarm_switch }
        val monday = views(screen).filterIsInstance<ToggleButton>().single { it.id == com.tordato.radios.gb.R.id.monday }
        val time = views(screen).filterIsInstance<TextView>().single { it.id == com.tordato.radios.gb.R.id.time_text }

        alarmSwitch.performClick()
        monday.performClick()
        time.performClick()
        settle()
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<android.widget.TimePicker>().single()
        picker.hour = 6
        picker.minute = 45
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()

        // Monday is Calendar's day 2, at the time picked.
        assertEquals(listOf(2), armedAlarmDays())
        val at = armedAlarms().single().getSerializableExtra(AlarmScheduler.EXTRA_CALENDAR) as java.util.Calendar
        assertEquals(listOf(6, 45), listOf(at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE)))
        assertTrue(texts(screen).any { it.startsWith("6:45") })

        alarmSwitch.performClick()
        settle()

        assertEquals(emptyList<Int>(), armedAlarmDays())
    }

    @Test
    fun anAlarmWithNoDayChosenIsArmedOnceAsTheSchedulerSays() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val screen = openSettings()

        views(screen).filterIsInstance<SwitchCompat>().single { it.id == com.tordato.radios.gb.R.id.alarm_switch }.performClick()
        settle()

        // Day 0 is the single alarm, which AlarmScheduler switches off once it has fired.
        assertEquals(listOf(0), armedAlarmDays())
    }

    @Test
    fun anAlarmCannotBeSwitchedOnWithoutTheExactAlarmPermission() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val screen = openSettings()
        val alarmSwitch = views(screen).filterIsInstance<SwitchCompat>().single { it.id == com.tordato.radios.gb.R.id.alarm_switch }

        alarmSwitch.performClick()
        settle()

        // The switch goes back off, nothing is armed, and the user is told why.
        assertFalse(alarmSwitch.isChecked)
        assertEquals(emptyList<Int>(), armedAlarmDays())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This feature requires the Alarm permission", shadowOf(dialog).let {
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString() })
        // Its OK opens the system's exact-alarm setting for the app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settle()?.action)
    }

    @Test
    fun theSleepTimerStartedInTheSettingsIsArmedForItsDurationAndStopping() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val screen = openSettings()
        val toggle = views(screen).filterIsInstance<ImageButton>().single { it.id == com.tordato.radios.gb.R.id.toggle_button }
        val stoppingAt = views(screen).filterIsInstance<TextView>().single { it.id == com.tordato.radios.gb.R.id.stopping_at }

        toggle.performClick()
        settle()

        // The default duration is 15 minutes: the stop broadcast is armed for then.
        val stop = sleepTimerStops().single()
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60_000L, stop.triggerAtTime)
        assertEquals(View.VISIBLE, stoppingAt.visibility)
        assertTrue(stoppingAt.text.startsWith("Stopping at "))

        // When it fires, the stored end of the timer is cleared (and the service is told to stop).
        val endKey = app.getString(com.garlano.itunerlib.R.string.U0)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong(endKey, 0L) > 0L)
        shadowOf(app.getSystemService(AlarmManager::class.java)).fireAlarm(stop)
        settle()
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(app).getLong(endKey, 0L))
    }

    @Test
    fun aStoppedSleepTimerIsCancelled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val screen = openSettings()
        val toggle = views(screen).filterIsInstance<ImageButton>().single { it.id == com.tordato.radios.gb.R.id.toggle_button }

        toggle.performClick()
        settle()
        toggle.performClick()
        settle()

        assertEquals(0, sleepTimerStops().size)
    }

    @Test
    fun theThemeEntrySwitchesTheNightMode() {
        val screen = openSettings()

        tapEntry(screen, "Dark theme")
        // Entries: on, off, automatic.
        pickInLatestDialog(1)

        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_key_night_mode), null))
    }

    @Test
    fun anUnlockedAppPicksAnEqualizerPresetAndTellsThePlayer() {
        MyApplication.getInstance().appUnlockRepository.unlock()
        val eqKey = app.getString(R.string.pref_key_eq)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(eqKey, "1").commit()
        var presetEvents = 0
        EventsHelper.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { presetEvents++ }
        }, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        val screen = openSettings()

        tapEntry(screen, "Equalizer")
        // "Off", then the device's presets (Robolectric's equalizer has none).
        val presets = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        val devicePresets = android.media.audiofx.Equalizer(0, 1).run { (0 until numberOfPresets).map { getPresetName(it.toShort()) } }
        assertEquals(listOf("Off") + devicePresets, (0 until presets.count).map { presets.getItem(it).toString() })
        pickInLatestDialog(0)

        // "Off" is stored as -1, and the player is told.
        assertEquals("-1", PreferenceManager.getDefaultSharedPreferences(app).getString(eqKey, null))
        assertEquals(1, presetEvents)
    }
}
