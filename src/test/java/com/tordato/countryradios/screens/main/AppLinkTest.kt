package com.tordato.countryradios.screens.main

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.testing.SessionTransportControls
import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

/** Links (countryradios:// and http) through the splash to the main screen, as the start command gives them. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "en-rGB", shadows = [SessionTransportControls::class])
class AppLinkTest {

    private lateinit var server: LocalContentServer
    private lateinit var service: MediaService2
    private lateinit var media: MediaControllerCompat
    private val played = mutableListOf<String>()

    @Before
    fun startServerAndServices() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // This test's server has its own port: the stations' streams point at it.
        val streams = MyApplication.getInstance().daoSession.getGDAOStreamDao()
        streams.deleteAll()
        for (id in 1L..5L) streams.insert(GDAOStream(null, server.baseUrl() + "streams/$id.pls", 1L, 1L, id, null))
        StartProgram.bindProgramServices()
        service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
        SessionTransportControls.session = MediaService2Test.sessionCallback(service)
        media = MediaControllerCompat(context, service.sessionToken!!)
        // The local stream rebuffers under Robolectric between short spells of PLAYING: each
        // station that reaches PLAYING is recorded.
        media.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                if (state?.state == PlaybackStateCompat.STATE_PLAYING) {
                    shadowOf(service).lastForegroundNotification?.extras?.getCharSequence("android.title")?.let { played.add(it.toString()) }
                }
            }
        })
    }

    @After
    fun stopServer() {
        SessionTransportControls.session = null
        server.stop()
    }

    private fun start(link: String): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent(link)).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup()
        StartProgram.runUntilNextActivity(main.get())
        return main
    }

    private fun playingTitle(): String? = played.lastOrNull()

    @Test
    fun aStationLinkPlaysItsStationAndAddsItToTheFavouritesWhenAskedAndAWebLinkPlaysAStationByItsSlug() {
        val main = start("countryradios://radio/3?add_favorite=1")
        runUntil { playingTitle() == "Northern Rock FM" }
        assertEquals("Northern Rock FM", playingTitle())
        val db = MyApplication.getInstance().getDatabase()
        runUntil { UserDataRepository().isSelected(Radio.getById(db, 3L)!!) }
        assertTrue(UserDataRepository().isSelected(Radio.getById(db, 3L)!!))

        main.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://radios.example/glasgow")))
        runUntil { playingTitle() == "Clyde Classics" }
        assertEquals("Clyde Classics", playingTitle())
        assertEquals(false, UserDataRepository().isSelected(Radio.getById(db, 4L)!!))
    }

    @Test
    fun aHomeTabLinkSelectsThatTab() {
        val main = start("countryradios://tab/home/podcasts")
        val tabs = main.get().findViewById<TabLayout>(R.id.cr_home_tabs)
        val nearMe = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == "Podcasts" }
        assertNotEquals(0, nearMe)
        runUntil { main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager).currentItem == nearMe }
        assertEquals(nearMe, main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager).currentItem)
    }

    @Test
    fun aPodcastLinkOpensItsEpisodesAndAddsThePodcastToTheFavouritesWhenAsked() {
        val main = start("countryradios://podcasts/101?add_favorite=1")
        val favourites = { UserDataRepository().favoriteItems.map { it.playable.objectId } }
        runUntil { favourites() == listOf(101L) && main.get().navController.currentDestination?.id == R.id.podcastDetailFragment }
        assertEquals(listOf(101L), favourites())
        assertEquals(R.id.podcastDetailFragment, main.get().navController.currentDestination?.id)
    }

    @Test
    fun anUnknownIdOrAMalformedLinkLeavesTheUserOnTheHomeScreen() {
        val main = start("countryradios://radio/999")
        for (link in listOf("countryradios://radio/abc", "countryradios://podcasts/999", "countryradios:///9")) {
            main.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            StartProgram.runUntilNextActivity(main.get())
        }
        assertEquals(R.id.tab_home, main.get().navController.currentDestination?.id)
        assertEquals(null, playingTitle())
        assertEquals(0, main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager).currentItem)
    }
}
