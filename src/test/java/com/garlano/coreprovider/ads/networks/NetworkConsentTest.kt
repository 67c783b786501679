/*
 * Checks how three ad network wrappers pass consent to their SDKs and when they start them under
 * Robolectric. Mintegral gets a boolean consent as an integer status. HyBid is not started without
 * an app token. Amazon stays uninitialised with an empty key and registers slot groups once it has
 * one. Most assertions read the SDK classes' own state rather than the wrapper's, so they pass
 * only if each wrapper forwards its call to the real SDK.
 */
package com.garlano.coreprovider.ads.networks

import com.amazon.device.ads.AdRegistration
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdNetwork
import com.garlano.coreprovider.ads.networks.hybid.HybidAdNetwork
import com.garlano.coreprovider.ads.networks.mintegral.MintegralAdNetwork
import com.mbridge.msdk.out.MBridgeSDKFactory
import net.pubnative.lite.sdk.HyBid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkConsentTest {

    @Test
    fun consentIsPassedToMintegralAsOneOrZero() {
        val app = RuntimeEnvironment.getApplication()
        // Both setters write the same consent status: true gives 1, and the later false overwrites
        // it with 0.
        MintegralAdNetwork.setGdprConsent(app, true)
        assertEquals(1, MBridgeSDKFactory.getMBridgeSDK().consentStatus)
        MintegralAdNetwork.setUserConsent(app, false)
        assertEquals(0, MBridgeSDKFactory.getMBridgeSDK().consentStatus)
    }

    @Test
    fun hybidWithoutATokenIsNotStarted() {
        HybidAdNetwork.initialize(RuntimeEnvironment.getApplication(), "")
        assertFalse(HybidAdNetwork.hasAppToken())
        assertFalse(HyBid.isInitialized())
    }

    @Test
    fun amazonStartsOnlyWithAKeyAndRegistersOneSlotGroupPerConfiguredSlot() {
        val app = RuntimeEnvironment.getApplication()
        // Two of the eight slot ids are empty, and the assertions below expect the groups for
        // those slots to stay unregistered.
        val slots = AmazonAdNetwork.Slots("p", "", "mp", "m", "i", "bk", "", "ik")
        // With an empty app key nothing is registered, neither the SDK nor any slot group.
        AmazonAdNetwork.initialize(app, "", slots)
        assertFalse(AdRegistration.isInitialized())
        assertNull(AdRegistration.getSlotGroup("GROUP_BANNERS_PREMIUM"))

        // The same slots with a non-empty key register groups on the process-wide AdRegistration
        // state left by the call above.
        AmazonAdNetwork.initialize(app, "app-key", slots)
        assertNotNull(AdRegistration.getSlotGroup("GROUP_BANNERS_PREMIUM"))
        assertNull(AdRegistration.getSlotGroup("GROUP_BANNERS_NORMAL"))
        assertNotNull(AdRegistration.getSlotGroup("GROUP_MREC_NORMAL"))
        assertNull(AdRegistration.getSlotGroup("GROUP_MREC_KVP"))
        // The interstitial KVP id holds the last Slots argument unchanged.
        assertEquals("ik", AmazonAdNetwork.interstitialKvpSlotId)
    }
}
