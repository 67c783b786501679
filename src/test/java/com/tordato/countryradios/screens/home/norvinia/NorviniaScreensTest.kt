/*
 * Drives the app into the home screen's News page against a LocalContentServer, then checks the
 * listed playlists, bursts played through MediaService2, the bursts stored as listened, the topic
 * choice and a failed load. JUnit builds a fresh instance for each test, so each test gets its own
 * server. The @Before opens the page anew each time, and @After destroys both activities and stops
 * the server. Taps go through tap, which clicks the nearest clickable ancestor and then runs the
 * paused looper. routeToSession must be called before playback is checked, because only then do
 * the playlist screen's play commands reach the service's session.
 */
package com.tordato.countryradios.screens.home.norvinia

import android.media.session.MediaController
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.norvinia.NorviniaRepository
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.google.android.material.tabs.TabLayout
import com.norvinia.library.NorviniaLibrary
import com.squareup.moshi.Moshi
import com.tordato.countryradios.screens.home.norvinia.detail.NorviniaPlaylistFragment
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import com.tordato.radios.gb.R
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
import java.lang.reflect.Proxy

/**
 * The home screen's News page (the home tab the content API names NORVINIA), its playlists' bursts, played
 * through the media service, and the topic choice, all against the local server's news routes.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "en-rGB-h2000dp")
class NorviniaScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = LocalContentServer(0).start()
    private lateinit var splash: ActivityController<SplashActivity>
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun openTheNewsPage() {
        // The news routes sit on the same server under the norvinia/ path.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(ApiClient.PREF_KEY_BASE_URL, server.baseUrl())
            .putString(MyApplication.PREF_KEY_NORVINIA_BASE_URL, server.baseUrl() + "norvinia/").commit()
        ApiClient.init(context, Moshi.Builder().build())
        // No network but the loopback: the service's reachability check then looks up no outside host.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        StartProgram.bindProgramServices()
        splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup()
        main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup()
        StartProgram.runUntilNextActivity(main.get())

        val tabs = main.get().findViewById<TabLayout>(com.tordato.countryradios.R.id.cr_home_tabs)
        // The News tab is found by its label, not its position; first throws if no tab is labelled
        // News.
        val news = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text.toString() == "News" }
        main.get().findViewById<ViewPager2>(com.tordato.countryradios.R.id.cr_home_view_pager).setCurrentItem(news, false)
        StartProgram.runUntilNextActivity(main.get())
    }

    @After
    fun stop() {
        main.pause().stop().destroy()
        splash.pause().stop().destroy()
        server.stop()
    }

    private fun shown(id: Int): List<TextView> =
        views(main.get().window.decorView).filter { it.id == id && it.isShown }.map { it as TextView }

    private fun tap(view: View) {
        // Climbs from the view through its parents to the first view with a click listener, since
        // the listener may sit on a row rather than on the text itself; if none has one, first
        // throws NoSuchElementException.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The click's follow-up work is queued on the paused looper, and this call lets it run
        // before the caller checks the screen.
        StartProgram.runUntilNextActivity(main.get())
    }

    /**
     * Taps the first shown tv_title whose text equals name; if no such title is shown, first
     * throws.
     */
    private fun tapPlaylist(name: String) = tap(shown(R.id.tv_title).first { it.text.toString() == name })

    @Test
    fun theNewsPageListsThePersonalizedPlaylistAndTheChannels() {
        assertEquals(listOf("Personalized For You", "News", "Sport"), shown(R.id.tv_title).map { it.text.toString() })
    }

    @Test
    fun aPlaylistsBurstsPlayInOrderThroughTheMediaServiceAndAPlayedBurstIsStoredAsListened() {
        tapPlaylist("Sport")
        val titles = shown(R.id.burst_title)
        assertEquals(listOf("Cup final goes to penalties", "Open champion crowned", "Rain delays the test match"), titles.map { it.text.toString() })

        // single() fails unless exactly one bound service is a MediaService2.
        val service = StartProgram.boundServices.filterIsInstance<MediaService2>().single()
        val session = MediaService2Test.sessionCallback(service)
        routeToSession(session)
        // Reads the title from the extras of the service's last foreground notification; it is
        // null until a notification has been posted.
        val playing = { shadowOf(service).lastForegroundNotification?.extras?.getCharSequence("android.title")?.toString() }
        // Set before anything plays, because the wait below relies on the tapped burst ending on
        // its own.
        server.audioSeconds = 3
        // titles[1] is the second burst, so playback starts mid-playlist and the third burst is
        // expected next.
        tap(titles[1])
        runUntil { playing() != null }
        assertEquals("Open champion crowned", playing())

        // When it ends, the next burst of the playlist follows.
        runUntil { playing() == "Rain delays the test match" }
        assertEquals("Rain delays the test match", playing())

        // Both are stored as listened, and the personal playlist of their topics no longer offers them.
        val library = NorviniaLibrary(context.getString(R.string.norvinia_api_key))
        // Listened ids are stored apart from playback, so the test waits until two exist before
        // asserting which; b5 and b6 are the ids expected for the two played bursts.
        runUntil { runBlocking { library.listenedBurstIds() }.size == 2 }
        assertEquals(setOf("b5", "b6"), runBlocking { library.listenedBurstIds() })
        val repository = MyApplication.getInstance().norviniaRepository
        // Leaves only the Football and Cricket keys selected, clears every other key, and saves
        // the change before the personalized playlist is fetched.
        repository.setTopics(repository.getTopics().blockingGet().let { topics ->
            topics.updatePreference(topics.preferences.map { p -> p.updateKeys(p.keys.map { it.copy(selected = it.key == "Football" || it.key == "Cricket") }) })
        }).blockingGet()
        // Of the bursts on those topics, only the one not played above is expected to remain.
        assertEquals(listOf("Cup final goes to penalties"),
            repository.getPlaylistDetail(NorviniaRepository.PERSONALIZED_PLAYLIST_ID, true).blockingGet().bursts.map { it.title })
    }

    @Test
    fun withNoTopicChosenThePersonalizedPlaylistOpensTheTopicsAndAChoiceMakesTheNextPersonalPlaylist() {
        tapPlaylist("Personalized For You")
        // With no topic chosen, tapping the personalized playlist shows topic groups instead of
        // bursts: two group names, then six visible ToggleButton keys in on-screen order.
        assertEquals(listOf("News", "Sport"), shown(R.id.tv_preference_name).map { it.text.toString() })
        val keys = views(main.get().window.decorView).filterIsInstance<ToggleButton>().filter { it.isShown }
        assertEquals(listOf("Politics", "Business", "Science", "Football", "Tennis", "Cricket"), keys.map { it.text.toString() })

        tap(keys.first { it.text.toString() == "Science" })
        val repository = MyApplication.getInstance().norviniaRepository
        // The choice is saved apart from the tap, so the test waits until the repository reports a
        // selection before fetching the personal playlist.
        runUntil { repository.hasSelectedAnyTopic().blockingGet() }
        assertEquals(listOf("A new planet is found"),
            repository.getPlaylistDetail(NorviniaRepository.PERSONALIZED_PLAYLIST_ID, true).blockingGet().bursts.map { it.title })
    }

    @Test
    fun aPlaylistThatFailsToLoadShowsItsMessageAndNoBursts() {
        // Stopping the server before the tap makes the playlist's request fail.
        server.stop()
        tapPlaylist("News")

        // The failed load must show the general list-empty message, no burst rows and no visible
        // loading indicator.
        assertEquals(listOf(context.getString(R.string.TRANS_GENERAL_LIST_EMPTY)), shown(R.id.tv_message).map { it.text.toString() })
        assertTrue(shown(R.id.burst_title).isEmpty())
        assertFalse(views(main.get().window.decorView).any { it.id == R.id.pb_loading && it.isShown })
    }

    /**
     * Robolectric's framework MediaController hands no command to a session; here the playlist screen's
     * controller hands its play commands to the service's session as the system would.
     */
    private fun routeToSession(session: android.media.session.MediaSession.Callback): MediaControllerCompat {
        // The playlist fragment is looked up among the child fragments of the primary navigation
        // fragment; single() fails unless exactly one is there.
        val fragment = main.get().supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<NorviniaPlaylistFragment>().single()
        // The connection is held in a private field, so it is read by reflection.
        val connection = NorviniaPlaylistFragment::class.java.getDeclaredField("mediaBrowserConnection")
            .apply { isAccessible = true }.get(fragment) as MyMediaBrowserConnection
        // The controller appears only after the browser connection has connected, which needs the
        // looper to run.
        runUntil { connection.mediaController != null }
        val compat = connection.mediaController
        val binderField = MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
        val controller = compat.mediaController as MediaController
        val binder = binderField.get(controller)
        // ISessionController is a hidden framework interface, so it is loaded by name and
        // implemented with a dynamic Proxy that replaces the controller's private mSessionBinder.
        val type = Class.forName("android.media.session.ISessionController")
        // Only playFromMediaId is diverted: its second and third arguments are taken as the media
        // id and the extras, and null extras become an empty Bundle. Every other call goes to the
        // original binder, with no arguments when args is null.
        binderField.set(controller, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "playFromMediaId") session.onPlayFromMediaId(args[1] as String, args[2] as Bundle? ?: Bundle())
            else method.invoke(binder, *args.orEmpty())
        })
        return compat
    }
}
