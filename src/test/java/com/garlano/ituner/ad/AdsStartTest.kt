package com.garlano.ituner.ad

import android.app.Activity
import android.os.Looper
import com.applovin.sdk.AppLovinPrivacySettings
import com.garlano.ituner.AppApplication
import com.mbridge.msdk.out.MBridgeSDKFactory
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
class AdsStartTest {

    private val app = AppApplication.getInstance()
    private val mintegral = MBridgeSDKFactory.getMBridgeSDK()

    /** Creates the first activity (which starts the consent flow), waits for the flow to reach
     * AdManager, then lets the user give consent until a network setup answers, or [tries] run out. */
    private fun consentUpdatesReachingMintegral(tries: Int): Int {
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 5_000
        while (AdManager.isFirstLaunch() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse("consent reached AdManager", AdManager.isFirstLaunch())
        repeat(tries) {
            app.adsConsent.setConsent(true)
            shadowOf(Looper.getMainLooper()).idle()
            if (mintegral.consentStatus != UNTOUCHED) return mintegral.consentStatus
            Thread.sleep(50)
        }
        return mintegral.consentStatus
    }

    @Before
    fun markMintegralUntouched() {
        mintegral.setConsentStatus(app, UNTOUCHED)
    }

    @Test
    fun appStartInitialisesAdsAfterConsentAndOnlyWhenLocked() {
        assertTrue(AdManager.isInitialized())
        assertFalse(app.appUnlockRepository.isUnlocked())
        // Before any activity there is no consent answer and no network is set up.
        assertEquals(UNTOUCHED, mintegral.consentStatus)

        assertEquals(1, consentUpdatesReachingMintegral(tries = 100))
    }

    @Test
    fun anUnlockedAppSetsUpNoAdNetworkAfterConsent() {
        app.appUnlockRepository.unlock()

        assertEquals(UNTOUCHED, consentUpdatesReachingMintegral(tries = 20))
    }

    @Test
    fun theConsentAnswerReachesTheListenersOfTheNetworksSetUpAtStart() {
        AppLovinPrivacySettings.setHasUserConsent(false)
        assertEquals(1, consentUpdatesReachingMintegral(tries = 100))
        // The network setups run side by side: answer until AppLovin's listener has heard it too.
        repeat(100) {
            if (AppLovinPrivacySettings.hasUserConsent(app)) return@repeat
            app.adsConsent.setConsent(true)
            Thread.sleep(20)
        }
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app))

        app.adsConsent.setConsent(false)
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app))
    }

    private companion object {
        const val UNTOUCHED = 7
    }
}
