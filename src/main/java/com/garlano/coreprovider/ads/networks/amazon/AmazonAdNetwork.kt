/*
 * Sets up Amazon ad registration and records the slot IDs the app uses. initialize turns on
 * logging and test mode only for debuggable builds. It then creates the registration with the app
 * key, enables geolocation, and hands each banner, MREC and key-value slot ID to AdRegistration as
 * a named slot group. Interstitial IDs are not registered as groups; they are kept in two
 * object-level fields for other code to read. An empty app key stops everything, so no groups are
 * added and the interstitial fields keep their previous values.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.garlano.coreprovider.utils.DebugBuildUtils

object AmazonAdNetwork {

    /**
     * Empty until initialize runs with a non-empty app key or setInterstitialSlotIds is called
     * directly; the value is shared by every caller because it lives on the object.
     */
    var interstitialSlotId = ""
    var interstitialKvpSlotId = ""

    data class Slots(
        val bannerPremiumSlotId: String,
        val bannerSlotId: String,
        val mrecBannerPremiumSlotId: String,
        val mrecBannerSlotId: String,
        val interstitialSlotId: String,
        val bannerKvpSlotId: String,
        val mrecKvpSlotId: String,
        val interstitialKvpSlotId: String
    )

    fun initialize(application: Application, appKey: String, slots: Slots) {
        if (appKey.isEmpty()) return

        val isDebug = DebugBuildUtils.isDebuggable(application)
        AdRegistration.enableLogging(isDebug)
        AdRegistration.enableTesting(isDebug)
        AdRegistration.getInstance(appKey, application)
        AdRegistration.useGeoLocation(true)

        /**
         * Each register call skips empty IDs, so with bannerPremiumSlotId "" and bannerSlotId "b1"
         * only GROUP_BANNERS_NORMAL is added.
         */
        registerBannerGroups(slots.bannerPremiumSlotId, slots.bannerSlotId)
        registerMrecGroups(slots.mrecBannerPremiumSlotId, slots.mrecBannerSlotId)
        registerKvpGroups(slots.bannerKvpSlotId, slots.mrecKvpSlotId)
        setInterstitialSlotIds(slots.interstitialSlotId, slots.interstitialKvpSlotId)
    }

    fun registerBannerGroups(bannerPremiumSlotId: String, bannerSlotId: String) {
        if (bannerPremiumSlotId.isNotEmpty())
            AdRegistration.addSlotGroup(AmazonSlotType.createSlotGroup(bannerPremiumSlotId, "GROUP_BANNERS_PREMIUM", AmazonSlotType.BANNER))
        if (bannerSlotId.isNotEmpty())
            AdRegistration.addSlotGroup(AmazonSlotType.createSlotGroup(bannerSlotId, "GROUP_BANNERS_NORMAL", AmazonSlotType.BANNER))
    }

    fun registerKvpGroups(bannerKvpSlotId: String, mrecKvpSlotId: String) {
        if (bannerKvpSlotId.isNotEmpty())
            AdRegistration.addSlotGroup(AmazonSlotType.createSlotGroup(bannerKvpSlotId, "GROUP_BANNERS_KVP", AmazonSlotType.BANNER))
        if (mrecKvpSlotId.isNotEmpty())
            AdRegistration.addSlotGroup(AmazonSlotType.createSlotGroup(mrecKvpSlotId, "GROUP_MREC_KVP", AmazonSlotType.MREC_BANNER))
    }

    fun registerMrecGroups(mrecBannerPremiumSlotId: String, mrecBannerSlotId: String) {
        if (mrecBannerPremiumSlotId.isNotEmpty())
            AdRegistration.addSlotGroup(
                AmazonSlotType.createSlotGroup(
                    mrecBannerPremiumSlotId,
                    "GROUP_MREC_PREMIUM",
                    AmazonSlotType.MREC_BANNER
                )
            )
        if (mrecBannerSlotId.isNotEmpty())
            AdRegistration.addSlotGroup(AmazonSlotType.createSlotGroup(mrecBannerSlotId, "GROUP_MREC_NORMAL", AmazonSlotType.MREC_BANNER))
    }

    /**
     * Stores both IDs exactly as given, empty ones included, without any call into the SDK.
     */
    fun setInterstitialSlotIds(interstitialSlotId: String, interstitialKvpSlotId: String) {
        AmazonAdNetwork.interstitialSlotId = interstitialSlotId
        AmazonAdNetwork.interstitialKvpSlotId = interstitialKvpSlotId
    }

    fun reset() {

    }

    fun checkInitialized(amazonInitialized: Boolean) {
        AdRegistration.isInitialized()
    }
}
