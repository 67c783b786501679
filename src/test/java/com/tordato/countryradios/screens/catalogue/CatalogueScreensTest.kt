package com.tordato.countryradios.screens.catalogue

import android.Manifest
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.lang.reflect.Proxy

/**
 * The catalogue screens behind the bottom bar's Home, Stations, World and Podcasts tabs, on the
 * local server's and the asset database's data.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h2000dp")
class CatalogueScreensTest {
    private lateinit var server: LocalContentServer
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun startMainScreen() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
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

    private fun screen() = main.get().window.decorView

    private fun settle() = StartProgram.runUntilNextActivity(main.get())

    private fun tab(itemId: Int) {
        views(screen()).filterIsInstance<BottomNavigationView>().single().selectedItemId = itemId
        settle()
    }

    private fun tapText(text: String) {
        val label = views(screen()).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("No \"$text\" on " + StartProgram.describe(main.get()))
        generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        settle()
    }

    private fun shownTexts(id: Int) =
        views(screen()).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    private fun currentFragment(): Fragment =
        (main.get().supportFragmentManager.findFragmentById(R.id.n2) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    @Test
    fun stationsTabRegionListsItsStationsAndATapPlaysOne() {
        MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
        MyApplication.getInstance().daoSession.getGDAOStreamDao()
            .insert(GDAOStream(null, server.baseUrl() + "streams/2.pls", 1L, 1L, 2L, null))
        tab(R.id.tab_stations)
        tapText("Top stations")

        assertEquals("Top stations", shownTexts(com.tordato.radios.gb.R.id.region_name).single())
        assertEquals(listOf("Capital Pop Hits", "Northern Rock FM", "Thames Talk"), shownTexts(R.id.title))

        assertEquals("Capital Pop Hits", playFromScreen("Capital Pop Hits"))
    }

    @Test
    fun podcastsTabPodcastListsItsEpisodesAndATapPlaysOne() {
        tab(R.id.L3)
        tapText("Morning Briefing")
        runUntil { shownTexts(com.tordato.radios.gb.R.id.title_view).isNotEmpty() }

        assertEquals("Morning Briefing", shownTexts(com.tordato.radios.gb.R.id.title_text).single())
        assertEquals(listOf("Monday briefing", "Tuesday briefing"), shownTexts(com.tordato.radios.gb.R.id.title_view).sorted())
        assertEquals("Monday briefing", playFromScreen("Monday briefing"))
    }

    @Test
    fun anEpisodeWithExtendedInfoOpensItsDetailWithTheTranscript() {
        tab(R.id.L3)
        tapText("Morning Briefing")
        runUntil { shownTexts(com.tordato.radios.gb.R.id.title_view).isNotEmpty() }
        tapText("Tuesday briefing")
        runUntil { views(screen()).any { it is TabLayout && it.isShown } }

        assertEquals("Tuesday briefing", shownTexts(com.tordato.radios.gb.R.id.codec_text).single())
        views(screen()).filterIsInstance<TabLayout>().single().getTabAt(1)!!.view.performClick()
        settle()
        val texts = views(screen()).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
        assertTrue(texts.toString(), "Good morning, this is the Tuesday briefing." in texts)
        assertTrue(texts.toString(), "First, the weather across the country." in texts)
    }

    /** Taps [text] on the current screen, which plays it through the screen's own media connection; the playing title. */
    private fun playFromScreen(text: String): String {
        val service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
        val connection = currentFragment().javaClass.getDeclaredField("mediaBrowserConnection")
            .apply { isAccessible = true }.get(currentFragment()) as MediaBrowserConnection
        runUntil { connection.currentMediaController() != null }
        val media = routeToSession(connection, MediaService2Test.sessionCallback(service))
        tapText(text)
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        assertEquals(PlaybackStateCompat.STATE_PLAYING, media.playbackState?.state)
        return shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.title").toString()
    }

    @Test
    fun worldGenreAndCountryListTheOtherCountriesStationsOfIt() {
        tab(R.id.P3)
        // The genre category's label shares its obfuscated name with the application's meta-data key.
        tapText(main.get().getString(R.string.T))
        tapText("Pop")
        assertEquals("Pop", shownTexts(com.tordato.radios.gb.R.id.tv_title).single())
        assertEquals(listOf("Liffey Radio"), shownTexts(R.id.title))

        tab(R.id.tab_home)
        tab(R.id.P3)
        tapText("Top by country")
        tapText("France")
        assertEquals("France", shownTexts(com.tordato.radios.gb.R.id.tv_title).single())
        assertEquals(listOf("Seine Musique"), shownTexts(R.id.title))
    }

    @Test
    fun nearMeTabListsTheStationsOfTheCityItIsInWithAndWithoutTheLocationPermission() {
        settle()
        val tabs = views(screen()).filterIsInstance<TabLayout>().single()
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == "Near me" }.select()
        settle()
        val pager = views(screen()).first { it.id == R.id.cr_home_view_pager }
        fun nearMe() = views(pager).filter { it.id == R.id.title && it.isShown }.map { (it as TextView).text.toString() }
        fun snackbarShown() = views(screen()).any {
            it is TextView && it.isShown && it.text.toString() == main.get().getString(R.string.near_me_permission_snackbar_message)
        }
        runUntil { nearMe().isNotEmpty() }
        // The server's geolocation places the app in London: its stations come first.
        assertEquals(setOf("Capital Pop Hits", "Thames Talk"), nearMe().take(2).toSet())
        assertTrue(snackbarShown())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        BroadcastHelper.sendBroadcastSafely(main.get(), EventsHelper.EVENT_LOCATION_UPDATED)
        settle()
        runUntil { !snackbarShown() && nearMe().isNotEmpty() }
        assertEquals(setOf("Capital Pop Hits", "Thames Talk"), nearMe().take(2).toSet())
    }

    @Test
    fun homeTabItemsSwitchFromGridToListRows() {
        settle()
        fun rowKinds() = views(screen()).filterIsInstance<RecyclerView>().filter { it.isShown && it.adapter is TabItemAdapter }
            .flatMap { list -> (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)).javaClass.simpleName } }
            .filter { it != "NativeAdViewHolder" }.toSet()
        assertEquals(setOf("ContentViewHolder"), rowKinds())

        views(screen()).first { it.id == com.tordato.radios.gb.R.id.btn_list && it.isShown }.performClick()
        // The change reaches the list as a local broadcast sent from its own thread.
        runUntil { rowKinds() == setOf("AdViewHolder") }

        assertEquals(setOf("AdViewHolder"), rowKinds())
    }

    /**
     * Robolectric's framework MediaController hands no command to a session; here the screen's
     * controller hands its play commands to the service's session as the system would.
     */
    private fun routeToSession(connection: MediaBrowserConnection, session: MediaSession.Callback) =
        connection.currentMediaController()!!.also { compat ->
            val binderField = MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
            val controller = compat.mediaController as MediaController
            val binder = binderField.get(controller)
            val type = Class.forName("android.media.session.ISessionController")
            binderField.set(controller, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                if (method.name == "playFromMediaId") session.onPlayFromMediaId(args[1] as String, args[2] as Bundle)
                else method.invoke(binder, *args.orEmpty())
            })
        }
}
