/*
 * Tests app-open ads through AdapterMapFactory with a real AdmobAdNetwork. Under Robolectric the
 * load ends as a single NETWORK_FAILED with no ad, so show() refuses. The tests also cover how the
 * factory picks between the regular and the fast configuration by name, and how
 * AppOpenRemoteParameters.parse falls back to its defaults. Each load runs on the main looper, so
 * the looper is idled before any callbacks are asserted.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.os.Looper
import com.garlano.coreprovider.ads.appopen.factory.AdapterMapFactory
import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {

    /**
     * Records failure reasons and counts loads. The other callbacks are ignored.
     */
    private class RecordingListener : AppOpenListener {
        val failures = mutableListOf<AdFailureReason>()
        var loaded = 0
        override fun onAdLoaded() { loaded++ }
        override fun onAdEvent(event: AdEvent2, metadata: AdRequestLoadMetadata) {}
        override fun onPaidEvent(value: AdValue2) {}
        override fun onAdFailedToLoad(reason: AdFailureReason, shouldRetryRequest: Boolean) { failures += reason }
        override fun onAdFailedToShow(reason: AdFailureReason?) {}
        override fun onAdExpired() {}
        override fun onDismiss() {}
    }

    /**
     * The two configurations differ in nickname, unit id and the final flag, so the active name
     * shows which one the factory picked.
     */
    private val regular = SimpleAdsConfiguration("splash", AdNetwork2.ADMOB, "unit-splash", false)
    private val fast = SimpleAdsConfiguration("splash_fast", AdNetwork2.ADMOB, "unit-fast", true)

    @Test
    fun appOpenWithoutFillIsNeverShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The factory starts with fast mode off; the next test shows that this gives the regular
        // name "splash".
        val factory = AdapterMapFactory(mapOf(AdNetwork2.ADMOB to AdmobAdNetwork()), regular, fast, false)
        val listener = RecordingListener()

        // The adapter is picked by the active name, "splash" here.
        val ad = factory.createAdapter(factory.getActiveNetworkName())
        ad.load2(activity.application, false, listener)
        // Runs the main-looper tasks the load posted, so the failure callback has arrived before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one failure is reported, so the load is not retried within the call.
        assertEquals(listOf(AdFailureReason.NETWORK_FAILED), listener.failures)
        assertFalse(ad.isAdLoaded())
        // show() returns false when no ad is loaded.
        assertFalse(ad.show(activity))
    }

    @Test
    fun fastUnitIsUsedOnlyWhenFastModeIsOnAndNamed() {
        val factory = AdapterMapFactory(mapOf(AdNetwork2.ADMOB to AdmobAdNetwork()), regular, fast, false)
        assertEquals("splash", factory.getActiveNetworkName())
        // Fast mode on with a named fast unit switches the active name to "splash_fast".
        factory.updateFastConfig(true, fast)
        assertEquals("splash_fast", factory.getActiveNetworkName())
        // Fast mode stays on, but with an empty nickname the factory falls back to "splash".
        factory.updateFastConfig(true, fast.copy(nickname = ""))
        assertEquals("splash", factory.getActiveNetworkName())
    }

    @Test
    fun resumeAppOpenIsOffUnlessRemoteConfigEnablesIt() {
        // Both an empty object and text that is not JSON leave resume showing disabled.
        assertFalse(AppOpenRemoteParameters.parse("{}").isEnabledShowOnResume)
        assertFalse(AppOpenRemoteParameters.parse("not json").isEnabledShowOnResume)
        // The session count arrives as the string "3" and is read as the integer 3. The splash key
        // is absent, so that value keeps DEFAULT's.
        val remote = AppOpenRemoteParameters.parse("""{"enable_show_from_background":true,"app_open_from_background_session":"3"}""")
        assertEquals(true, remote.isEnabledShowOnResume)
        assertEquals(3, remote.showOnResumeAfterSession)
        assertEquals(AppOpenRemoteParameters.DEFAULT.showOnSplashAfterSession, remote.showOnSplashAfterSession)
    }
}
