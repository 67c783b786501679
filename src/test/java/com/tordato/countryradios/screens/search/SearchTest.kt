package com.tordato.countryradios.screens.search

import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.garlano.testing.views
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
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

/** The search screen, opened from the home header's search bar, over the local content server's search. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "en-rGB")
class SearchTest {

    private lateinit var server: LocalContentServer
    private lateinit var splash: ActivityController<SplashActivity>
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun openSearch() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
        MyApplication.getInstance().daoSession.getGDAOStreamDao()
            .insert(GDAOStream(null, server.baseUrl() + "streams/3.pls", 1L, 1L, 3L, null))
        StartProgram.bindProgramServices()
        splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup()
        main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup()
        StartProgram.runUntilNextActivity(main.get())

        main.get().findViewById<View>(R.id.header_search).performClick()
        runUntil { searchFragment() != null }
    }

    @After
    fun close() {
        main.pause().stop().destroy()
        splash.pause().stop().destroy()
        server.stop()
    }

    private fun searchFragment() = main.get().supportFragmentManager.primaryNavigationFragment
        ?.childFragmentManager?.fragments?.filterIsInstance<SearchFragment>()?.firstOrNull()

    private fun type(text: String) {
        searchFragment()!!.requireView().findViewById<EditText>(R.id.et_search).setText(text)
    }

    private fun section(id: Int): View = views(searchFragment()!!.requireView()).first { it.id == id }

    private fun titles(id: Int) = views(section(id)).filter { it.id == R.id.title }.map { (it as TextView).text.toString() }

    private fun emptyMessage(id: Int) = views(section(id)).first { it.id == R.id.empty_message } as TextView

    @Test
    fun aStationAndAPodcastFoundByPartOfTheirNamesAndAStationResultPlays() {
        type("rock")
        runUntil { titles(R.id.stations_results).isNotEmpty() && titles(R.id.podcasts_results).isNotEmpty() }
        assertEquals(listOf("Northern Rock FM"), titles(R.id.stations_results))
        assertEquals(listOf("Rock Archive"), titles(R.id.podcasts_results))

        val service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
        val media = routeToSession(searchFragment()!!, MediaService2Test.sessionCallback(service))
        val states = mutableListOf<Int>()
        media.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { state?.let { states.add(it.state) } }
        })
        val title = views(section(R.id.stations_results)).first { it.id == R.id.title }
        generateSequence(title) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        runUntil { PlaybackStateCompat.STATE_PLAYING in states }

        assertTrue(states.toString(), PlaybackStateCompat.STATE_PLAYING in states)
        assertEquals("Northern Rock FM", shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.title").toString())
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyState() {
        type("zzzq")
        runUntil { emptyMessage(R.id.stations_results).text.isNotEmpty() && emptyMessage(R.id.podcasts_results).text.isNotEmpty() }
        assertTrue(emptyMessage(R.id.stations_results).isShown)
        assertEquals("No stations for \"zzzq\"", emptyMessage(R.id.stations_results).text.toString())
        assertEquals("No podcasts for \"zzzq\"", emptyMessage(R.id.podcasts_results).text.toString())
    }

    /** As PlayClickTest: the search screen's controller hands its play commands to the service's session. */
    private fun routeToSession(fragment: SearchFragment, session: MediaSession.Callback) =
        (SearchFragment::class.java.getDeclaredField("mediaBrowserConnection").apply { isAccessible = true }
            .get(fragment) as MediaBrowserConnection).currentMediaController()!!.also { compat ->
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
