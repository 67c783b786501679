package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.AppState
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.testing.views
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.moshi.Moshi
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
        server = LocalContentServer(0).start()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(ApiClient.PREF_KEY_BASE_URL, server.baseUrl()).commit()
        ApiClient.init(app, Moshi.Builder().build())
        StartProgram.reloadGeolocation()
        runBlocking { AppState.awaitGeolocation(5000L) }
        StartProgram.bindProgramServices()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        main.pause().stop().destroy()
        server.stop()
    }

    private fun openSettings(): View {
        val bottomBar = views(main.get().window.decorView).filterIsInstance<BottomNavigationView>().single()
        bottomBar.selectedItemId = R.id.tab_preferences
        StartProgram.runUntilNextActivity(main.get())
        return main.get().window.decorView
    }

    private fun texts(screen: View) = views(screen).filterIsInstance<TextView>().map { it.text.toString() }

    private fun settle() = StartProgram.runUntilNextActivity(main.get())

    private fun armedAlarmDays() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .mapNotNull { it.operation }
        .map { shadowOf(it).savedIntent }
        .filter { it.action == "AlarmScheduler.ACTION_ALARM_START" }
        .map { it.getIntExtra(AlarmScheduler.EXTRA_WEEK_DAY, -2) }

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
    fun anAlarmSetForADayIsArmedAndSwitchingItOffCancelsIt() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val screen = openSettings()
        val alarmSwitch = views(screen).filterIsInstance<SwitchCompat>().single { it.id == com.tordato.radios.gb.R.id.alarm_switch }
        val monday = views(screen).filterIsInstance<ToggleButton>().single { it.id == com.tordato.radios.gb.R.id.monday }

        alarmSwitch.performClick()
        monday.performClick()
        settle()

        // Monday is Calendar's day 2; the alarm's time is the default 08:00.
        assertEquals(listOf(2), armedAlarmDays())

        alarmSwitch.performClick()
        settle()

        assertEquals(emptyList<Int>(), armedAlarmDays())
    }
}
