package com.tordato.countryradios.screens.catalogue

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.testing.runUntil
import com.garlano.testing.views
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.common.tooltips.TooltipManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.tordato.countryradios.start.StartProgram
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import com.garlano.ituner.application.AppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The session's tooltip and marketing pop-up, shown by the main screen when remote config's
 * in-app defaults enable them.
 *
 * Balloon's highlight (SHAKE) is a view animation set holding an infinitely repeating translate.
 * Robolectric runs a view animation by re-posting a frame callback each frame and stops only one
 * whose own repeat count is infinite (the set's is not), and its Choreographer, unless paused,
 * delivers each scheduled frame at once by advancing the clock: the frames never end and any
 * looper idling hangs. The tooltip test therefore asks for the session's tooltip once the screen
 * is laid out and the Choreographer paused, so frames come only as the clock is advanced.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h2000dp")
class TooltipsAndMarketingPopupTest {
    private lateinit var server: LocalContentServer
    private lateinit var main: ActivityController<MainActivity>
    private var configKey = ""

    /** Starts the main screen in [session] with [key]'s in-app default set to [json]. */
    private fun startWithDefault(key: String, json: String, session: Int = 3) {
        configKey = key
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(key to json))
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(ApiClient.PREF_KEY_BASE_URL, server.baseUrl()).commit()
        ApiClient.init(context, Moshi.Builder().build())
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        StartProgram.reloadGeolocation()
        runBlocking { AppState.awaitGeolocation(5000L) }
        StartProgram.bindProgramServices()
        CountryRadiosApplication.getInstance().uiRemoteConfig.reload()
        AppApplication.sharedInstance.appUsageTrackerModule.skipCount = session
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        ShadowChoreographer.setPaused(false)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(configKey to ""))
        CountryRadiosApplication.getInstance().uiRemoteConfig.reload()
        main.pause().stop().destroy()
        server.stop()
    }

    /** Views of every window (the activity's, the tooltip's popup window and dialogs). */
    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return roots.toList().flatMap { views(it) }
    }

    /** A text in any window, laid out or not (no frames run while the Choreographer is paused). */
    private fun windowText(text: String) = windowViews().firstOrNull { it is TextView && it.text.toString() == text }

    @Test
    fun theSessionsTooltipShowsOverTheWorldItemAndATapOnItOpensTheWorldTab() {
        // Session 2 at the start: no tooltip is due while the screen is laid out.
        startWithDefault(
            "TOOLTIPS",
            """{"enabled":true,"tooltips":[{"enabled":true,"message":"Radio from the whole world","sessionNumbers":[3],"screenType":"world"}]}""",
            session = 2
        )
        StartProgram.runUntilNextActivity(main.get())
        ShadowChoreographer.setPaused(true)
        AppApplication.sharedInstance.appUsageTrackerModule.skipCount = 3
        main.get().lifecycleScope.launch {
            TooltipManager.checkTooltips(main.get(), CountryRadiosApplication.getInstance().uiRemoteConfig)
        }
        runUntil { windowText("Radio from the whole world") != null }
        val tooltip = windowText("Radio from the whole world")!!

        generateSequence(tooltip) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        runUntil { main.get().navController.currentDestination?.id == R.id.worldCategoriesFragment }

        assertEquals(R.id.worldCategoriesFragment, main.get().navController.currentDestination?.id)
        assertEquals(null, windowText("Radio from the whole world"))
    }

    @Test
    fun theSessionsMarketingPopupShowsItsTitleButtonAndStationTiles() {
        startWithDefault(
            "MARKETING_POPUP",
            """[{"popup_id":"world1","promoted_function":"world","session_num":"3","title":"The world's radio","subtitle":"Stations from every country","action_button":"Open","items":"1,2"}]"""
        )
        fun popup() = main.get().supportFragmentManager.findFragmentByTag("MarketingPopupDialogFragment") as DialogFragment?
        runUntil { popup()?.dialog?.isShowing == true }

        val content = views(popup()!!.requireView())
        val texts = content.filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("The world's radio", "Stations from every country", "Open")))
        val tiles = content.filterIsInstance<RecyclerView>().single()
        assertEquals(listOf("Thames Talk", "Capital Pop Hits"), (0 until tiles.childCount).map { tiles.getChildAt(it).let { tile -> views(tile).mapNotNull { v -> v.contentDescription }.first().toString() } })
    }
}
