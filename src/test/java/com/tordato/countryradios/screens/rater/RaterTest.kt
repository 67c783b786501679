package com.tordato.countryradios.screens.rater

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.MyApplication
import com.garlano.testing.pointContentApiAt
import com.garlano.testing.runUntil
import com.tordato.countryradios.common.RaterConfig
import com.tordato.radios.gb.R
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.Activity
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream
import com.garlano.testing.views
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * The app rater: RaterConfig's rule (the in-app default: from the second session, more than five
 * zappings after the last prompt) opens RaterActivity, whose answers are stored in the usage
 * tracker.
 */
@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class RaterTest {
    /** The screens a test opens are closed after it (AppCompat keeps open ones in a process-wide list). */
    private val opened = mutableListOf<ActivityController<*>>()
    private fun <T : Activity> ActivityController<T>.tracked() = also { opened += it }

    @After
    fun closeScreens() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private val tracker = MyApplication.getInstance().appUsageTracker
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().tracked().get()

    /** The rule runs off the main thread and starts the rater on it, so the main looper runs meanwhile. */
    private fun rater(): Boolean {
        val asked = GlobalScope.async { RaterConfig.startRaterActivity(host) }
        runUntil { asked.isCompleted }
        return asked.getCompleted()
    }

    @Test
    fun theRaterAsksOnlyWhenTheRulesSaySo() {
        tracker.skipCount = 2
        tracker.zappingCount = 5
        assertFalse(rater())

        tracker.zappingCount = 6
        assertTrue(rater())
        assertEquals(RaterActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        // Not again in the same count, nor before six more zappings.
        assertFalse(rater())
        tracker.zappingCount = 11
        assertFalse(rater())
        tracker.zappingCount = 12
        assertTrue(rater())

        // Not in the first session.
        tracker.skipCount = 1
        tracker.zappingCount = 30
        assertFalse(rater())
    }

    @Test
    @Config(qualifiers = "en-rGB")
    fun aPlayThatReachesTheRulesZappingsOpensTheRater() {
        val server = LocalContentServer(0).start()
        try {
            val context = RuntimeEnvironment.getApplication()
            pointContentApiAt(context, server.baseUrl())
            shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            MyApplication.getInstance().daoSession.getGDAOStreamDao().deleteAll()
            MyApplication.getInstance().daoSession.getGDAOStreamDao().insert(GDAOStream(null, server.baseUrl() + "streams/1.pls", 1L, 1L, 1L, null))
            StartProgram.bindProgramServices()
            val splash = Robolectric.buildActivity(SplashActivity::class.java, StartProgram.launchIntent("")).setup().tracked()
            val main = Robolectric.buildActivity(MainActivity::class.java, StartProgram.runUntilNextActivity(splash.get())).setup().tracked()
            StartProgram.runUntilNextActivity(main.get())
            routeToSession(main.get(), MediaService2Test.sessionCallback(StartProgram.boundServices.filterIsInstance<MediaService2>().single()))

            // The second session, five zappings in: the station tapped now is the sixth.
            tracker.skipCount = 2
            tracker.zappingCount = 5
            val first = views(main.get().findViewById<ViewPager2>(com.tordato.countryradios.R.id.cr_home_view_pager))
                .first { it.id == com.tordato.countryradios.R.id.title }
            generateSequence(first) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

            val started = mutableListOf<String?>()
            runUntil {
                generateSequence { shadowOf(context).nextStartedActivity }.forEach { started += it.component?.className }
                RaterActivity::class.java.name in started
            }
            assertTrue(started.toString(), RaterActivity::class.java.name in started)
            assertEquals(6, tracker.zappingCount)
        } finally {
            server.stop()
        }
    }

    /** Robolectric's framework MediaController hands no command to a session; here the main screen's controller does. */
    private fun routeToSession(activity: MainActivity, session: MediaSession.Callback) {
        val compat = (MainActivity::class.java.getDeclaredField("mediaConnection").apply { isAccessible = true }
            .get(activity) as MediaBrowserConnection).currentMediaController()!!
        val binderField = MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
        val controller = compat.mediaController as MediaController
        val binder = binderField.get(controller)
        val type = Class.forName("android.media.session.ISessionController")
        binderField.set(controller, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "playFromMediaId") session.onPlayFromMediaId(args[1] as String, args[2] as Bundle)
            else method.invoke(binder, *args.orEmpty())
        })
    }

    @Test
    fun aUserWhoDoesNotEnjoyTheAppIsNotAskedAgain() {
        tracker.skipCount = 2
        tracker.zappingCount = 6
        assertTrue(rater())
        val screen = Robolectric.buildActivity(RaterActivity::class.java, shadowOf(host).nextStartedActivity).setup().tracked()

        screen.get().findViewById<TextView>(R.id.tv_rater_no).performClick()

        assertTrue(screen.get().isFinishing)
        tracker.zappingCount = 20
        assertFalse(rater())
    }

    @Test
    fun aUserWhoEnjoysItIsAskedToRateAndTheStoreOpens() {
        val screen = Robolectric.buildActivity(RaterActivity::class.java, RaterActivity.createIntent(host)).setup().tracked()

        screen.get().findViewById<TextView>(R.id.tv_rater_yes).performClick()
        ShadowLooper.idleMainLooper()
        runUntil { screen.get().supportFragmentManager.fragments.any { it is RateFragment } }
        shadowOf(screen.get().packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(com.garlano.ituner.application.AppState.appStoreUrl)),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" } })
        screen.get().supportFragmentManager.fragments.filterIsInstance<RateFragment>().single()
            .requireView().findViewById<TextView>(R.id.tv_rater_yes).performClick()

        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(screen.get()).nextStartedActivity.action)
        assertTrue(screen.get().isFinishing)
        assertTrue(tracker.hasTrackedUsage)
    }
}
