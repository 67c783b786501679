package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application

object AmazonAdNetwork {

    class AmazonSlots(
        val bannerSlotId: String,
        val bannerPremiumSlotId: String,
        val mrecBannerSlotId: String,
        val mrecBannerPremiumSlotId: String,
        val interstitialSlotId: String,
        val bannerKvpSlotId: String,
        val mrecKvpSlotId: String,
        val interstitialKvpSlotId: String
    )

    fun initialize(application: Application, appKey: String, slots: AmazonSlots) {
        if (appKey.isEmpty()) return
    }
}
