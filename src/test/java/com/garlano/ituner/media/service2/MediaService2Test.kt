package com.garlano.ituner.media.service2

import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import android.app.AlarmManager
import android.content.ComponentName
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garlano.ituner.utils.AppUtils
import com.garlano.mytunercustomplayer.equalizer.AndroidEqualizer
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.view.KeyEvent
import android.net.ConnectivityManager
import android.media.session.MediaSession
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.AppApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.utils.UserSleepTimerUseCase
import com.garlano.mytuner.dataprovider.api.MetadataClient
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.radios.gb.R
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.testing.LocalStreamServer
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MediaService2Test {

    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalContentServer(0).start()
    private lateinit var controller: ServiceController<MediaService2>
    private lateinit var browser: MediaBrowserCompat

    @Before
    fun setUp() {
        // The content API is the local server.
        pointContentApiAt(app, server.baseUrl())
        // The metadata API too (as AppApplication.onCreate does), asked for this registered device.
        MetadataClient.init(app, AppState.appCodename, app.getString(R.string.g0), AppApplication.getInstance().moshi)
        PreferencesHelpers.setDeviceToken(app, "device-1")
        CountryPreferences.saveCountryCode("gb")
        // No network but the loopback: the service's reachability check then looks up no outside host.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Station 2 gets one stream: its playlist on the local content server.
        // The asset's stream rows point at the default port; this test's server has its own.
        MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
        MyApplication.getInstance().daoSession.getGDAOStreamDao()
            .insert(GDAOStream(null, server.baseUrl() + "streams/2.pls", 1L, 1L, 2L, null))

        // The service's events go through LocalBroadcastManager, whose process-wide instance keeps
        // the application it was first made with; each test has its own application.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        controller = Robolectric.buildService(MediaService2::class.java).create()
        val binder = controller.get().onBind(android.content.Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java), binder)
    }

    @After
    fun tearDown() {
        if (::browser.isInitialized) browser.disconnect()
        controller.destroy()
        server.stop()
    }

    /**
     * The commands as the system hands them to the session: Robolectric's framework
     * MediaController keeps its own state and never reaches a session, so they go to the
     * callback that MediaSessionCompat set on the service's framework session.
     */
    private fun sessionCallback(): MediaSession.Callback = sessionCallback(controller.get())

    companion object {
        fun sessionCallback(service: MediaService2): MediaSession.Callback {
            val field = MediaService2::class.java.getDeclaredField("mediaSessionCompat").apply { isAccessible = true }
            val session = (field.get(service) as MediaSessionCompat).mediaSession as MediaSession
            val handler = MediaSession::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(session)
            return handler.javaClass.getDeclaredField("mCallback").apply { isAccessible = true }.get(handler) as MediaSession.Callback
        }
    }

    private fun connect(): MediaControllerCompat {
        var connected = false
        browser = MediaBrowserCompat(app, ComponentName(app, MediaService2::class.java),
            object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() { connected = true }
            }, null)
        browser.connect()
        runUntil { connected }
        assertTrue("browser connected", connected)
        return MediaControllerCompat(app, browser.sessionToken)
    }

    @Test
    fun aBrowserClientPlaysAStationFromTheLocalServerThenPausesAndStops() {
        val media = connect()
        val state = { media.playbackState?.state }

        val commands = sessionCallback()
        commands.onPlayFromMediaId("Radio:2", Bundle())
        runUntil { state() == PlaybackStateCompat.STATE_PLAYING }

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state())
        val service = shadowOf(controller.get())
        assertEquals("Capital Pop Hits", service.lastForegroundNotification.extras.getCharSequence("android.title").toString())

        commands.onPause()
        runUntil { state() == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state())

        commands.onStop()
        runUntil { state() == PlaybackStateCompat.STATE_STOPPED }
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state())
        assertTrue(service.isForegroundStopped)
    }

    private fun children(parentId: String): List<MediaBrowserCompat.MediaItem>? {
        var items: List<MediaBrowserCompat.MediaItem>? = null
        browser.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
                items = children
            }
        })
        runUntil { items != null }
        return items
    }

    @Test
    fun aCarClientBrowsesTheRootAndTheTopStations() {
        connect()
        assertEquals("__ROOT__", browser.root)

        val root = children(browser.root)!!
        assertTrue(root.all { it.isBrowsable })
        assertEquals(
            listOf("NAV_STATION_TOPS", "NAV_FAVORITES", "NAV_RECENTS", "NAV_NEAR_ME", "NAV_PODCASTS"),
            root.map { it.mediaId }.filter { it != "NAV_STATION_REGION_LIST" }
        )

        val top = children("NAV_STATION_TOPS")!!
        assertTrue(top.isNotEmpty() && top.all { it.isPlayable && it.mediaId!!.startsWith("Radio:") })
        assertTrue(top.any { it.description.title == "Capital Pop Hits" })
    }

    @Test
    fun voiceSearchFindsStationsThroughTheContentApi() {
        connect()
        var found: List<MediaBrowserCompat.MediaItem>? = null
        browser.search("Valley", null, object : MediaBrowserCompat.SearchCallback() {
            override fun onSearchResult(query: String, extras: Bundle?, items: MutableList<MediaBrowserCompat.MediaItem>) {
                found = items
            }
        })
        runUntil { found != null }

        assertEquals(listOf("Valley Voices"), found!!.map { it.description.title.toString() })
    }

    @Test
    fun aStationWithoutStreamsEndsInALoadErrorAndNoForegroundNotification() {
        val media = connect()

        // Station 3 has no stream stored.
        sessionCallback().onPlayFromMediaId("Radio:3", Bundle())
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_ERROR }

        assertEquals(PlaybackStateCompat.STATE_ERROR, media.playbackState?.state)
        assertEquals(app.getString(com.garlano.itunerlib.R.string.TRANS_PLAYER_ERROR), media.playbackState?.errorMessage)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
    }

    @Test
    fun playingWithoutExtrasOrWithAnUnknownIdDoesNothing() {
        val media = connect()

        sessionCallback().onPlayFromMediaId("Radio:2", null)
        sessionCallback().onPlayFromMediaId("Station:2", Bundle())
        repeat(20) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(10) }

        assertEquals(PlaybackStateCompat.STATE_NONE, media.playbackState?.state)
    }

    private fun Class<*>.superclasses() = generateSequence(this) { it.superclass }

    private fun notificationText() =
        runCatching { shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence("android.text")?.toString() }.getOrNull()

    /** What the service set on its session (Robolectric's controllers do not read it back). */
    private fun sessionMetadata(): MediaMetadataCompat {
        val session = MediaService2::class.java.getDeclaredField("mediaSessionCompat").apply { isAccessible = true }.get(controller.get())
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        return impl.javaClass.superclasses().firstNotNullOf { c -> c.declaredFields.find { it.name == "mMetadata" } }
            .apply { isAccessible = true }.get(impl) as MediaMetadataCompat
    }

    @Test
    fun theServersNowPlayingOfAStationReachesTheSessionAndTheNotification() {
        connect()

        sessionCallback().onPlayFromMediaId("Radio:2", Bundle())
        runUntil { notificationText() == "The Local Band \u2014 Summer Song" }

        assertEquals("The Local Band \u2014 Summer Song", notificationText())
        assertEquals("Summer Song", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals("The Local Band", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
    }

    @Test
    fun aStationTheServerHasNoNowPlayingForLooksUpItsStreamTitles() {
        // Station 5 has no now-playing on the server; it streams straight from a shoutcast-like server that sends
        // ICY titles, and the song search (at the content API base URL) finds the title's song in the catalogue.
        LocalStreamServer("Guitar Heroes - Loud Nights").use { station ->
            MyApplication.getInstance().daoSession.getGDAOStreamDao()
                .insert(GDAOStream(null, station.stationUrl, 1L, 1L, 5L, null))
            connect()

            sessionCallback().onPlayFromMediaId("Radio:5", Bundle())
            runUntil { notificationText() == "Guitar Heroes \u2014 Loud Nights" }

            assertEquals("Guitar Heroes \u2014 Loud Nights", notificationText())
            assertEquals("Loud Nights", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE))
            assertEquals("Guitar Heroes", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        }
    }

    @Test
    fun aStationPickedInARegionQueuesTheRegionAndSkipsToItsNextStation() {
        val media = connect()
        val region = children("NAV_STATION_REGION_LIST")!!.first()
        val stations = children(region.mediaId!!)!!
        assertTrue(stations.size >= 2)
        for (station in stations) {
            val id = station.mediaId!!.substringAfter("Radio:").toLong()
            MyApplication.getInstance().daoSession.getGDAOStreamDao()
                .insert(GDAOStream(null, server.baseUrl() + "streams/$id.pls", 1L, 1L, id, null))
        }
        val title = {
            runCatching { shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence("android.title")?.toString() }.getOrNull()
        }

        // The region's node was the last one loaded, so it becomes the queue.
        sessionCallback().onPlayFromMediaId(stations[0].mediaId, Bundle())
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(stations[0].description.title.toString(), title())
        assertTrue(media.playbackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L)

        sessionCallback().onSkipToNext()
        runUntil { title() == stations[1].description.title.toString() && media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        assertEquals(stations[1].description.title.toString(), title())
        assertTrue(media.playbackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L)
    }

    @Test
    fun aBrowserClientPlaysAPodcastEpisodeFromTheLocalServer() {
        val media = connect()
        val podcast = children("NAV_PODCASTS")!!.first { it.description.title == "Morning Briefing" }
        assertTrue(podcast.isBrowsable)
        val episodes = children(podcast.mediaId!!)!!
        assertEquals(listOf("Monday briefing", "Tuesday briefing"), episodes.map { it.description.title.toString() })
        assertTrue(episodes.all { it.isPlayable })

        // The episode streams its enclosure (media_url) from the local content server.
        sessionCallback().onPlayFromMediaId(episodes[0].mediaId, Bundle())
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }

        assertEquals(PlaybackStateCompat.STATE_PLAYING, media.playbackState?.state)
        assertEquals("Monday briefing", shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence("android.title").toString())
    }

    @Test
    fun anEpisodePickedInAPodcastQueuesItsEpisodesAndSkipsBackAndForth() {
        val media = connect()
        val podcast = children("NAV_PODCASTS")!!.first { it.description.title == "Morning Briefing" }
        val episodes = children(podcast.mediaId!!)!!
        val playing = { episode: MediaBrowserCompat.MediaItem ->
            media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING && runCatching {
                shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence("android.title").toString()
            }.getOrNull() == episode.description.title.toString()
        }

        // The podcast's episode list was the last node loaded, so its episodes become the queue.
        sessionCallback().onPlayFromMediaId(episodes[1].mediaId, Bundle())
        runUntil { playing(episodes[1]) }
        assertTrue(playing(episodes[1]))
        assertEquals(0L, media.playbackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        assertTrue(media.playbackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L)

        sessionCallback().onSkipToPrevious()
        runUntil { playing(episodes[0]) }
        assertTrue(playing(episodes[0]))
        assertEquals(0L, media.playbackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)

        sessionCallback().onSkipToNext()
        runUntil { playing(episodes[1]) }
        assertTrue(playing(episodes[1]))
    }

    @Test
    fun theEndOfTheSleepTimerStopsThePlayingStation() {
        val media = connect()
        sessionCallback().onPlayFromMediaId("Radio:2", Bundle())
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, media.playbackState?.state)

        UserSleepTimerUseCase.startSleepTimer(app, PreferenceManager.getDefaultSharedPreferences(app), 60_000L)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .first { shadowOf(it.operation).savedIntent.action == "com.tordato.action.ACTION_STOP_TIMER" }
        alarm.operation!!.send()
        ShadowLooper.idleMainLooper()

        // The timer's stop key reaches the service as a media-button start, which passes it on
        // through the session's controller. Robolectric's framework controller reaches no session,
        // so the key is then handed to the session's callback as the system delivers it.
        val start = generateSequence { shadowOf(app).nextStartedService }
            .first { it.action == Intent.ACTION_MEDIA_BUTTON }
        assertEquals(MediaService2::class.java.name, start.component!!.className)
        assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, start.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!.keyCode)
        controller.withIntent(start).startCommand(0, 1)
        sessionCallback().onMediaButtonEvent(start)
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_STOPPED }

        assertEquals(PlaybackStateCompat.STATE_STOPPED, media.playbackState?.state)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
    }

    @Test
    fun aPresetPickedInTheEqualizerDialogIsAppliedToThePlayingStation() {
        val media = connect()
        sessionCallback().onPlayFromMediaId("Radio:2", Bundle())
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        // The equalizer the service's local player applies the presets with.
        fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
        val player = field(field(field(controller.get(), "presenter")!!, "nativePlayer")!!, "localPlayer")!!
        val control = field(player, "equalizer") as AndroidEqualizer
        val enabledPreset = { control.equalizer?.takeIf { it.enabled }?.currentPreset }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppUtils.showEqualizerDialog(activity)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 0 is "off"; item n is the player's preset n - 1.
        list.performItemClick(null, 2, 2L)
        runUntil { enabledPreset() != null }

        assertEquals(1.toShort(), enabledPreset())

        list.performItemClick(null, 0, 0L)
        runUntil { enabledPreset() == null }
        assertEquals(null, enabledPreset())
        activity.finish()
    }
}
