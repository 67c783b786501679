/*
 * Drives the process-wide AdManager through screen lifecycles and records every event sent to its
 * listeners. The tests cover the interstitial waterfall, the ad-free path for an unlocked app, and
 * app open ads gated by Firebase Remote Config defaults. Each test starts a screen, acts, and
 * idles the main looper so posted work runs. tearDown stops the screen and resets the app open
 * defaults, because AdManager and Remote Config outlive a test instance.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.ituner.AppApplication
import com.garlano.ituner.ad.listener.AdEventListener2
import com.garlano.ituner.ad.listener.AdEventType
import com.garlano.ituner.ad.listener.AdListener2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private val app = AppApplication.getInstance()
    /**
     * A new list for each test instance; the listener added in init appends to it.
     */
    private val events = mutableListOf<AdEventListener2>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        // The listener is added once per instance and stays registered on the process-wide
        // AdManager after the test.
        AdManager.addListener(AdListener2 { events += it })
    }

    /** AdManager lives for the whole process: screens that earlier tests left open are closed first. */
    @Before
    fun closeScreensLeftOpen() {
        // Reads AdManager's private counters by reflection: screens started but not stopped, and
        // screens created but not destroyed.
        fun count(name: String) = AdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(AdManager)
        // Stops run before destroys, the order in which a screen's lifecycle ends.
        repeat(count("startedCount")) { AdManager.onStop() }
        repeat(count("createdCount")) { AdManager.onDestroy() }
    }

    /** What a screen does: AdManager.onCreate and onStart, then onStop and onDestroy, from its lifecycle. */
    private fun startScreen() {
        AdManager.onCreate(activity)
        AdManager.onStart(activity, null)
        // Work posted during the start runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stopScreen() {
        // tearDown calls this after every test, so each test must leave exactly one screen
        // started.
        AdManager.onStop()
        AdManager.onDestroy()
    }

    @After
    fun tearDown() {
        stopScreen()
        // Resets both app open defaults so a later test starts with app open ads off again.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("APP_OPEN_ADS_ENABLED" to false, "APP_OPEN_PARAMS" to ""))
    }

    @Test
    fun aPlayClickRunsTheInterstitialWaterfallToANoFillThatTheAppHears() {
        startScreen()

        AdManager.onPlayClicked()

        // Both local AdMob units were requested and answered without an ad; the show then failed.
        val finished = events.filterIsInstance<AdEventListener2.OnAdEventMetadata>()
            .filter { it.event == AdEvent2.LOAD_FINISHED && it.format == AdType2.INTERSTITIAL }
        // Exactly two interstitial load results arrived, and neither of them succeeded.
        assertEquals(2, finished.size)
        assertTrue(finished.none { it.metadata.success })
        // The failed show is reported as SHOW_FAILED, and no SHOW event is ever sent.
        assertTrue(AdEventListener2.OnAdEvent(AdEventType.SHOW_FAILED, AdType2.INTERSTITIAL) in events)
        assertTrue(events.none { it is AdEventListener2.OnAdEvent && it.type == AdEventType.SHOW })
    }

    @Test
    fun anUnlockedAppRequestsNoAd() {
        // Unlocking before the screen starts means AdManager already sees the app as ad-free on
        // its first start.
        app.appUnlockRepository.unlock()
        startScreen()

        AdManager.onPlayClicked()
        AdManager.preloadAppOpen()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(AdManager.isAdFree())
        // Not a single event: neither the play click nor the preload requested anything.
        assertEquals(emptyList<AdEventListener2>(), events)
        // showAppOpen2 returns false when it showed nothing.
        assertFalse(AdManager.showAppOpen2(activity, true))
    }

    @Test
    fun appOpenIsOffUntilRemoteConfigEnablesItAndShowsNothingWithoutAFill() {
        startScreen()
        // Until a default of true is set, app open is disabled.
        assertFalse(AdManager.isAppOpenEnabled())
        assertFalse(AdManager.showAppOpen2(activity, true))
        // The screen is closed and a new one started after the defaults change, and only then is
        // app open expected to be enabled.
        stopScreen()

        // The params JSON feeds appOpenParameters: enable_show_from_background becomes
        // isEnabledShowOnResume, and app_open_from_background_session, 3, becomes
        // showOnResumeAfterSession.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf(
                "APP_OPEN_ADS_ENABLED" to true,
                "APP_OPEN_PARAMS" to """{"enable_show_from_background":true,"app_open_from_background_session":3}""",
            )
        )
        startScreen()
        assertTrue(AdManager.isAppOpenEnabled())
        assertTrue(AdManager.appOpenParameters.isEnabledShowOnResume)
        assertEquals(3, AdManager.appOpenParameters.showOnResumeAfterSession)

        AdManager.preloadAppOpen()
        shadowOf(Looper.getMainLooper()).idle()

        // Enabled, but the preload brought no fill, so nothing is shown and no app open is left
        // showing.
        assertFalse(AdManager.showAppOpen2(activity, true))
        assertFalse(AdManager.isShowingAppOpen())
    }
}
