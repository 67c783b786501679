package com.tordato.countryradios.screens.main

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
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PlayClickTest {

    @Test
    @Config(qualifiers = "en-rGB")
    fun tappingTheFirstStationOfTheHomeListPlaysIt() {
        val server = LocalContentServer(0).start()
        try {
            val context = RuntimeEnvironment.getApplication()
            pointContentApiAt(context, server.baseUrl())
            // No network but the loopback: the service's reachability check then looks up no outside host.
            shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            // Station 1 gets one stream: its playlist on the local content server.
            // The asset's stream rows point at the default port; this test's server has its own.
            MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
            MyApplication.getInstance().daoSession.getGDAOStreamDao()
                .insert(GDAOStream(null, server.baseUrl() + "streams/1.pls", 1L, 1L, 1L, null))
            StartProgram.bindProgramServices()
            val splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup()
            val main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup()
            StartProgram.runUntilNextActivity(main.get())
            val service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
            val media = routeToSession(main.get(), MediaService2Test.sessionCallback(service))

            val pager = main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager)
            val first = views(pager).first { it.id == R.id.title } as TextView
            assertEquals("Thames Talk", first.text.toString())
            // Robolectric's audio sink drains at once while the local stream comes at its playing
            // rate, so the station rebuffers (CONNECTING) between short spells of PLAYING: each
            // state the session reports is recorded.
            val states = mutableListOf<Int>()
            media.registerCallback(object : MediaControllerCompat.Callback() {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { state?.let { states.add(it.state) } }
            })
            generateSequence<View>(first) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            runUntil { PlaybackStateCompat.STATE_PLAYING in states }

            assertTrue(states.toString(), PlaybackStateCompat.STATE_PLAYING in states)
            assertEquals("Thames Talk", shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.title").toString())
            main.pause().stop().destroy()
            splash.pause().stop().destroy()
        } finally {
            server.stop()
        }
    }

    /**
     * Robolectric's framework MediaController hands no command to a session; here the main
     * screen's controller hands its play commands to the service's session as the system would.
     */
    private fun routeToSession(activity: MainActivity, session: MediaSession.Callback) =
        (MainActivity::class.java.getDeclaredField("mediaConnection").apply { isAccessible = true }
            .get(activity) as MediaBrowserConnection).currentMediaController()!!.also { compat ->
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
