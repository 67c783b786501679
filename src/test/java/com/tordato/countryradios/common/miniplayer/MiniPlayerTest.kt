package com.tordato.countryradios.common.miniplayer

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "en-rGB")
class MiniPlayerTest {

    private lateinit var server: LocalContentServer
    private lateinit var splash: ActivityController<SplashActivity>
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var service: MediaService2

    /** The program started up to its main screen, station 1 streaming from the local content server. */
    @Before
    fun startProgram() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
        MyApplication.getInstance().daoSession.getGDAOStreamDao()
            .insert(GDAOStream(null, server.baseUrl() + "streams/1.pls", 1L, 1L, 1L, null))
        MyApplication.getInstance().daoSession.getGDAOStreamDao()
            .insert(GDAOStream(null, server.baseUrl() + "streams/2.pls", 1L, 1L, 2L, null))
        StartProgram.bindProgramServices()
        splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup()
        main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup()
        StartProgram.runUntilNextActivity(main.get())
        service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
    }

    @After
    fun stop() {
        main.pause().stop().destroy()
        splash.pause().stop().destroy()
        server.stop()
    }

    /** The states the main screen's controller reports, and the mini player's controller. */
    private val states = mutableListOf<Int>()
    private lateinit var media: MediaControllerCompat
    private lateinit var miniController: MediaControllerCompat

    /** Taps the first station of the home list and waits until it plays. */
    private fun playFirstStation() {
        val session = MediaService2Test.sessionCallback(service)
        media = routeToSession(connection(main.get(), "mediaConnection"), session)
        miniController = routeToSession(connection(presenter(), "mediaConnection"), session)

        // Robolectric's audio sink drains at once while the local stream comes at its playing
        // rate, so the station rebuffers (CONNECTING) between short spells of PLAYING: each state
        // the session reports is recorded.
        media.registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) { state?.let { states.add(it.state) } }
        })
        val pager = main.get().findViewById<ViewPager2>(R.id.cr_home_view_pager)
        val first = views(pager).first { it.id == R.id.title } as TextView
        generateSequence<View>(first) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        runUntil { PlaybackStateCompat.STATE_PLAYING in states }
        feedSessionMetadata(miniController)
    }

    @Test
    fun aPlayedStationShowsInTheMiniPlayerWhichPausesAndResumesIt() {
        playFirstStation()

        val miniPlayer = main.get().findViewById<View>(R.id.t0)
        val title = miniPlayer.findViewById<TextView>(R.id.mini_player_title)
        assertEquals("Thames Talk", title.text.toString())
        assertEquals(View.VISIBLE, title.visibility)

        // The button shows pause while playing or rebuffering, and pauses in either state.
        miniPlayer.findViewById<View>(R.id.mini_player_play_pause).performClick()
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(media.playbackState.toString(), PlaybackStateCompat.STATE_PAUSED, media.playbackState?.state)

        states.clear()
        miniPlayer.findViewById<View>(R.id.mini_player_play_pause).performClick()
        runUntil { PlaybackStateCompat.STATE_PLAYING in states }
        assertTrue(states.toString(), PlaybackStateCompat.STATE_PLAYING in states)
        assertEquals("Thames Talk", title.text.toString())
    }

    @Test
    fun theMiniPlayerOpensTheFullPlayerWithWhatPlays() {
        playFirstStation()
        val miniPlayer = main.get().findViewById<View>(R.id.t0)
        val subtitle = miniPlayer.findViewById<TextView>(R.id.mini_player_subtitle).text.toString()

        miniPlayer.findViewById<View>(R.id.mini_player_open).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val player = Robolectric.buildActivity(SlidingPlayerActivity::class.java, intent).setup()
        try {
            val connection = SlidingPlayerActivity::class.java.getDeclaredField("mediaBrowserConnection")
                .apply { isAccessible = true }.get(player.get()) as MyMediaBrowserConnection
            runUntil { connection.mediaController != null }
            feedSessionMetadata(connection.mediaController)

            assertEquals("Thames Talk", player.get().findViewById<TextView>(R.id.tv_sp_detail_title).text.toString())
            assertTrue(subtitle.isNotEmpty())
            assertEquals(subtitle, player.get().findViewById<TextView>(R.id.tv_sp_detail_subtitle).text.toString())
        } finally {
            player.pause().stop().destroy()
        }
    }

    @Test
    @Config(qualifiers = "en-rGB-w411dp-h1600dp")
    fun theMiniPlayerHeartFavouritesThePlayingStationWhichFavouritesAndRecentsList() {
        playFirstStation()
        main.get().findViewById<View>(R.id.t0).findViewById<View>(R.id.mini_player_favorite).performClick()
        runUntil { UserDataRepository().favoriteItems.isNotEmpty() }

        // A second station played: in the recents, not in the favourites.
        states.clear()
        val second = views(main.get().findViewById(R.id.cr_home_view_pager)).first { it.id == R.id.title && (it as TextView).text == "Capital Pop Hits" }
        generateSequence(second) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        runUntil { PlaybackStateCompat.STATE_PLAYING in states }

        main.get().findViewById<View>(R.id.header_btn_favorites).performClick()
        runUntil { titles(R.id.favorites_list) == listOf("Thames Talk") && titles(R.id.recents_list).size == 2 }
        assertEquals(listOf("Thames Talk"), titles(R.id.favorites_list))
        assertEquals(listOf("Capital Pop Hits", "Thames Talk"), titles(R.id.recents_list))
    }

    /** The station titles a part of the favourites screen lists (after a frame lays the lists out). */
    private fun titles(part: Int): List<String> {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        val container = main.get().findViewById<View>(part) ?: return emptyList()
        return views(container).filter { it.id == R.id.title && it.isShown }.map { (it as TextView).text.toString() }
    }

    /**
     * Robolectric's framework MediaController keeps its own metadata; here the session's metadata
     * reaches a screen's controller (and its callback) as the system would deliver it.
     */
    private fun feedSessionMetadata(controller: MediaControllerCompat) {
        val compat = MediaService2::class.java.getDeclaredField("mediaSessionCompat").apply { isAccessible = true }.get(service)
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(compat)
        val field = generateSequence<Class<*>>(impl.javaClass) { it.superclass }.first { c -> c.declaredFields.any { it.name == "mMetadata" } }
            .getDeclaredField("mMetadata").apply { isAccessible = true }
        val metadata = field.get(impl) as MediaMetadataCompat
        shadowOf(controller.mediaController as MediaController).executeOnMetadataChanged(metadata.mediaMetadata as MediaMetadata)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun presenter(): MiniPlayerPresenter =
        MainActivity::class.java.getDeclaredField("miniPlayerPresenter").apply { isAccessible = true }.get(main.get()) as MiniPlayerPresenter

    private fun connection(owner: Any, field: String): MediaBrowserConnection =
        owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(owner) as MediaBrowserConnection

    /**
     * Robolectric's framework MediaController hands no command to a session; here a screen's
     * controller hands its transport commands to the service's session as the system would.
     */
    private fun routeToSession(connection: MediaBrowserConnection, session: MediaSession.Callback): MediaControllerCompat {
        runUntil { connection.currentMediaController() != null }
        return connection.currentMediaController()!!.also { compat ->
            val binderField = MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
            val controller = compat.mediaController as MediaController
            val binder = binderField.get(controller)
            val type = Class.forName("android.media.session.ISessionController")
            binderField.set(controller, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                when (method.name) {
                    "playFromMediaId" -> session.onPlayFromMediaId(args[1] as String, args[2] as Bundle)
                    "play" -> session.onPlay()
                    "pause" -> session.onPause()
                    "sendCustomAction" -> session.onCustomAction(args[1] as String, args[2] as Bundle?)
                    else -> method.invoke(binder, *args.orEmpty())
                }
            })
        }
    }
}
