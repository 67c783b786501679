/*
 * Sets up the Amazon ad SDK at startup and later passes consent changes on to it. init registers
 * the app key, sets the consent status for users inside the EEA, adds banner slot groups and
 * stores the interstitial slot id. The two update methods then overwrite the consent status. init
 * must run first, because it stores the consent module that the update methods read. Every SDK
 * call sits inside runCatching, so exceptions are swallowed.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdSize
import com.garlano.coreprovider.consent.AdsConsentModule

object AmazonAdsInitializer {

    const val SLOT_GROUP_BANNER_PREMIUM = "Tordato_SlotGroup_Banners_Premium"
    const val SLOT_GROUP_BANNER = "Tordato_SlotGroup_Banners"
    /**
     * Stays empty until init runs with a non-empty app key. It can be read from outside but is
     * written only here.
     */
    var SLOT_ID_INTERSTITIAL = ""
        private set
    private lateinit var adsConsentModule: AdsConsentModule

    @JvmStatic
    fun init(
        application: Application,
        adsConsentModule: AdsConsentModule,
        appKey: String,
        bannerPremiumSlotId: String,
        bannerSlotId: String,
        interstitialSlotId: String
    ) {
        runCatching {
            // An empty app key skips all setup. The consent module stays unset and
            // SLOT_ID_INTERSTITIAL stays empty.
            if (appKey.isEmpty()) {
                return@runCatching
            }

            this.adsConsentModule = adsConsentModule

            // If true is passed in, all ad requests use test mode which will return test ads
            AdRegistration.enableLogging(false)
            AdRegistration.enableTesting(false)

            AdRegistration.getInstance(appKey, application)
            AdRegistration.useGeoLocation(true)
            // Outside the EEA no consent status is set. Inside, the user gets EXPLICIT_YES only if
            // they have both seen the GDPR dialog and consented to personalized ads. Every other
            // case gets EXPLICIT_NO.
            if (adsConsentModule.isUserInsideEea()) {
                AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP)
                // Adding the consent status for Amazon

                AdRegistration.setConsentStatus(
                    if (adsConsentModule.hasUserSeenGdprDialog() && adsConsentModule.hasUserConsentedPersonalizedAds()) {
                        AdRegistration.ConsentStatus.EXPLICIT_YES
                    } else {
                        AdRegistration.ConsentStatus.EXPLICIT_NO
                    }
                )
            }
            initBannerSlotGroups(bannerPremiumSlotId, bannerSlotId)
            initInterstitialSlot(interstitialSlotId)
        }
    }

    @JvmStatic
    fun updateConsentAccepted() {
        runCatching {
            // isInitialized is checked first, so the lateinit module is read only once the SDK has
            // been set up. Any other error is absorbed by runCatching.
            if (AdRegistration.isInitialized() && adsConsentModule.isUserInsideEea()) {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES)
            }
        }
    }

    @JvmStatic
    fun updateConsentRejected() {
        runCatching {
            if (AdRegistration.isInitialized() && adsConsentModule.isUserInsideEea()) {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO)
            }
        }
    }

    private fun initBannerSlotGroups(bannerPremiumSlotId: String, bannerSlotId: String) {
        // Each non-empty id becomes its own group with a single 320x50 slot. An empty id adds no
        // group. For example, ("", "abc") registers only SLOT_GROUP_BANNER.
        if (bannerPremiumSlotId.length > 0) {

            // Premium banners slot
            val premiumSlotsGroup = createSlotGroup(
                SLOT_GROUP_BANNER_PREMIUM,
                listOf(
                    SlotInfo(
                        320,
                        50,
                        bannerPremiumSlotId
                    )
                )
            )
            AdRegistration.addSlotGroup(premiumSlotsGroup)
        }
        if (bannerSlotId.length > 0) {

            // Banners slot
            val bannerSlotsGroup = createSlotGroup(
                SLOT_GROUP_BANNER,
                listOf(
                    SlotInfo(
                        320,
                        50,
                        bannerSlotId
                    )
                )
            )
            AdRegistration.addSlotGroup(bannerSlotsGroup)
        }
    }

    private fun initInterstitialSlot(interstitialSlotId: String) {
        SLOT_ID_INTERSTITIAL = interstitialSlotId
    }

    private fun createSlotGroup(
        name: String,
        slotInfos: List<SlotInfo>
    ): AdRegistration.SlotGroup {
        // Adds one DTBAdSize for each SlotInfo, in list order.
        val slotGroup: AdRegistration.SlotGroup = AdRegistration.SlotGroup(name)
        slotInfos.forEach { s ->
            slotGroup.addSlot(DTBAdSize(s.width, s.height, s.slotId))
        }
        return slotGroup
    }

    data class SlotInfo(val width: Int, val height: Int, val slotId: String)
}
