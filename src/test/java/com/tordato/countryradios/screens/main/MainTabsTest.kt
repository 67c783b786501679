package com.tordato.countryradios.screens.main

import com.garlano.testing.pointContentApiAt
import com.garlano.testing.views
import android.view.View
import android.widget.TextView
import com.garlano.ituner.application.AppState
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.R
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Each tab of the main screen's bottom bar opens its screen (the device's country comes from the
 * local server's geolocation; the screen is tall enough to lay out every row).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h2000dp")
class MainTabsTest {
    private lateinit var server: LocalContentServer
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun startMainScreen() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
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

    private fun tap(itemId: Int): View {
        val bottomBar = views(main.get().window.decorView).filterIsInstance<BottomNavigationView>().single()
        bottomBar.selectedItemId = itemId
        StartProgram.runUntilNextActivity(main.get())
        return main.get().window.decorView
    }

    @Test
    fun worldTabShowsItsCategoriesAndTheGenresListsTheOtherCountriesGenres() {
        val screen = tap(R.id.P3)
        val categories = views(screen).filter { it.id == R.id.M2 && it.isShown }
        // The genre category's label shares its obfuscated name with the application's meta-data key.
        assertEquals(listOf(main.get().getString(R.string.T), "Top by country"), categories.map { (it as TextView).text.toString() })
        generateSequence(categories.first()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        StartProgram.runUntilNextActivity(main.get())

        // The own country's News and Rock have no stations abroad
        val genres = views(screen).filter { it.id == com.tordato.radios.gb.R.id.s1 }.map { (it as TextView).text.toString() }
        assertEquals(listOf("Classical", "Pop"), genres)
    }

    @Test
    fun stationsTabGoesThroughItsProxyToTheRankedStationListsWithTheirStationCounts() {
        val screen = tap(R.id.tab_stations)

        assertEquals(R.id.I3, main.get().navController.currentDestination!!.id)
        val regions = views(screen).filter { it.id == com.tordato.radios.gb.R.id.s1 }.map { (it as TextView).text.toString() }
        assertEquals(listOf("Top stations", "Talk and news"), regions)
    }

    @Test
    fun podcastsTabListsTheServersPodcastsForTheCountryByTitle() {
        val screen = tap(R.id.L3)

        val titles = views(screen).filter { it.id == com.tordato.radios.gb.R.id.t1 }.map { (it as TextView).text.toString() }
        assertEquals(listOf("Classics Explained", "Morning Briefing", "Rock Archive"), titles)
    }
}
