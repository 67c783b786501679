package com.garlano.ituner.workers

import android.content.ComponentName
import android.net.ConnectivityManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.garlano.testing.pointContentApiAt
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.os.ConfigurationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.MediaBrowserServiceCompat
import androidx.work.WorkManager
import com.garlano.coreprovider.android.LocaleNormalizer
import com.garlano.ituner.AppApplication
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.api.MetadataClient
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent
import com.tordato.radios.gb.R
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import com.garlano.mytuner.dataprovider.db.objects.URLWrapper
import com.garlano.ituner.media.service2.dependencies.quality.RadioStatisticsRepositoryImpl
import android.net.NetworkInfo
import org.robolectric.shadows.ShadowNetworkInfo
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.db.objects.VolumeEventQueries
import com.garlano.testing.runUntil
import com.tordato.localserver.LocalContentServer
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
import org.robolectric.android.controller.ServiceController
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ListeningStatsSyncTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalContentServer(0).start()
    private val db get() = MyApplication.getInstance().getDatabase()
    private lateinit var controller: ServiceController<MediaService2>
    private var browser: MediaBrowserCompat? = null

    @Before
    fun setUp() {
        pointContentApiAt(app, server.baseUrl())
        // The device token the content API gave at registration.
        CountryPreferences.saveLanguage("device-1")
        // The now-playing metadata API, asked for this device.
        MetadataClient.init(app, AppState.appCodename, app.getString(R.string.g0), AppApplication.getInstance().moshi)
        PreferencesHelpers.setDeviceToken(app, "device-1")
        CountryPreferences.saveCountryCode("gb")
    }

    @After
    fun tearDown() {
        browser?.disconnect()
        if (::controller.isInitialized) controller.destroy()
        server.stop()
    }

    private fun startService(): Pair<MediaControllerCompat, android.media.session.MediaSession.Callback> {
        val network = app.getSystemService(ConnectivityManager::class.java)
        // No network but the loopback while the station plays: the service's reachability check looks up no outside host.
        shadowOf(network).setActiveNetworkInfo(null)
        MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
        MyApplication.getInstance().daoSession.getGDAOStreamDao().insert(GDAOStream(null, server.baseUrl() + "streams/2.pls", 1L, 1L, 2L, null))
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        controller = Robolectric.buildService(MediaService2::class.java).create()
        val binder = controller.get().onBind(android.content.Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java), binder)
        var connectedBrowser = false
        val browser = MediaBrowserCompat(app, ComponentName(app, MediaService2::class.java), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connectedBrowser = true }
        }, null).apply { connect() }
        this.browser = browser
        runUntil { connectedBrowser }
        val media = MediaControllerCompat(app, browser.sessionToken)
        return media to MediaService2Test.sessionCallback(controller.get())
    }

    private fun nowPlaying() = runCatching {
        shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence("android.text")?.toString() }.getOrNull()

    @Test
    fun aStationsPlayAndItsSongAreRecordedAndTheSyncWorkerSendsThemToTheServerWhichHoldsThemAndTheAppClearsThem() {
        val (media, commands) = startService()
        commands.onPlayFromMediaId("Radio:2", Bundle().apply { putString(MediaService2.EXTRA_KEY_STATISTICS, "home") })
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        runUntil { nowPlaying() == "The Local Band \u2014 Summer Song" }
        commands.onStop()
        runUntil { AppPlaybackEvent.getAll(db).isNotEmpty() && AppSongEvent.getAll(db).isNotEmpty() }

        val play = AppPlaybackEvent.getAll(db).single()
        assertEquals(2L, play.radio)
        assertTrue(play.success)
        assertEquals("home", play.source)
        // The song was stopped by the user within 15 s of its start: zapping.
        val song = AppSongEvent.getAll(db).single()
        assertEquals(2L, song.radio)
        assertTrue(song.wasZapping)

        // The catalogue was checked a moment ago, so the worker's check stops at its throttle.
        val locale = LocaleNormalizer.normalizeLocale(ConfigurationCompat.getLocales(app.resources.configuration).get(0)!!)
        Setting.setSetting(db, Setting.SETTING_CURRENT_LOCALE, locale)
        Setting.setSetting(db, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, (System.currentTimeMillis() / 1000).toString())
        // Enqueued for when the device is online; here the test runs it as WorkManager would.
        APISyncWorker.enqueueSync(app)
        val info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("APISyncWorker").get().single()
        assertEquals(NetworkType.CONNECTED, info.constraints.requiredNetworkType)
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(info.id, Data.EMPTY, info.tags, WorkerParameters.RuntimeExtras(), 0, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        assertEquals(ListenableWorker.Result.success(), runBlocking { APISyncWorker(app, params).doWork() })

        assertEquals(1, server.stats().size)
        val sent = server.stats().single()
        assertTrue(sent, sent.contains("\"app_codename\":\"${AppState.appCodename}\"") && sent.contains("\"device_token\":\"device-1\""))
        assertTrue(sent, sent.contains("\"radio_id\":2") && sent.contains("\"source\":\"home\""))
        assertTrue(sent, sent.contains("\"was_zapping\":true"))
        assertEquals(emptyList<AppPlaybackEvent>(), AppPlaybackEvent.getAll(db))
        assertEquals(emptyList<AppSongEvent>(), AppSongEvent.getAll(db))
    }

    @Test
    fun anEpisodesPlayIsRecordedAsAPodcastEventAndSent() {
        val (media, commands) = startService()
        // The podcast's episodes as its screen lists them.
        PodcastsRepository.getInstance().getEpisodesForPodcast(101, true)
        commands.onPlayFromMediaId("PodcastEpisode:1001/Podcast:101", Bundle())
        runUntil { media.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        commands.onStop()
        runUntil { AppPodcastEvent.getAll(db).isNotEmpty() }

        val episode = AppPodcastEvent.getAll(db).single()
        assertEquals(101L to 1001L, episode.podcastId to episode.episodeId)
        assertTrue(episode.success)
        assertTrue(ApiClient2.sync(db, AppState.appCodename, "1.0", "device-1", ""))
        assertTrue(server.stats().single().contains("\"podcast_id\":101"))
        assertEquals(emptyList<AppPodcastEvent>(), AppPodcastEvent.getAll(db))
    }

    @Test
    fun aSyncWithNothingRecordedSendsNothingAndARefusedOneKeepsTheEvents() {
        val sync = { ApiClient2.sync(db, AppState.appCodename, "1.0", "device-1", "") }
        // The asset's usage rows are the app's sessions so far; with them gone nothing is recorded.
        com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent.deleteAll(db)
        assertFalse(sync())
        assertEquals(0, server.stats().size)

        VolumeEventQueries.insert(db, Date(), 0.2f, 0.8f)
        // The server refuses a body that names no device.
        assertFalse(ApiClient2.sync(db, AppState.appCodename, "1.0", "", ""))
        assertEquals(1, VolumeEventQueries.loadAll(db).size)
        assertTrue(sync())
        assertTrue(server.stats().single().contains("\"start_volume\":0.2"))
        assertEquals(0, VolumeEventQueries.loadAll(db).size)
    }

    @Test
    fun aStationWhoseStreamsAllFailIsStoredAsAFailedPlayOnlyWhileOnline() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val reporter = RadioStatisticsRepositoryImpl()
        val radio = Radio.getById(db, 2L)!!
        val failAll = {
            reporter.onPlayableStarted(radio, "search")
            val stream = StreamQueue(7L, URLWrapper(server.baseUrl() + "streams/missing.pls")).also { it.nextUrl() }
            reporter.onStreamAttached(stream)
            reporter.onStreamFailed()
        }

        network.setActiveNetworkInfo(null)
        failAll()
        assertEquals(emptyList<AppPlaybackEvent>(), AppPlaybackEvent.getAll(db))

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        failAll()
        val failed = AppPlaybackEvent.getAll(db).single()
        assertEquals(2L to 7L, failed.radio to failed.stream)
        assertFalse(failed.success)
        assertEquals("search", failed.source)
    }
}
