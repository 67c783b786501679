/*
 * Builds the ad-size request objects for banner, interstitial and video bid slots, and attaches
 * privacy settings to them. Each size carries the slot's bidID. The video size depends on device
 * orientation, and privacy JSON is attached only when a do-not-sell choice is known.
 */
@file:JvmName("DTBAdSizeExtensionsKt")

package com.drabenex.xmediator.mediation.aps.utils

import android.content.Context
import android.content.res.Configuration

import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import org.json.JSONException
import org.json.JSONObject

/**
 * Builds a one-key JSON object whose US privacy string is chosen by doNotSell; if put throws, the
 * error is logged and the empty object is still returned.
 */
internal fun privacyJson(doNotSell: Boolean) = JSONObject().apply {
    try {
        put("us_privacy", if (doNotSell) "1-Y-" else "1-N-")
    } catch (ex: JSONException) {
        XMediatorLogger.error(Category.apsCategory) { "Failed to create privacy json object: ${ex.message}" }
    }
}

internal fun toBannerAdSize(bannerSize: BannerSize, bidSlot: BidSlot): DTBAdSize = DTBAdSize(
    bannerSize.width,
    bannerSize.height,
    bidSlot.bidID
)

internal fun toInterstitialAdSize(bidSlot: BidSlot): DTBAdSize =
    DTBAdSize.DTBInterstitialAdSize(bidSlot.bidID)

/**
 * Falls back to landscape when the context or any link in the chain is null.
 */
internal fun Context?.getOrientation() = this
    ?.applicationContext
    ?.resources
    ?.configuration
    ?.orientation
    ?: Configuration.ORIENTATION_LANDSCAPE

/**
 * With a null context the orientation falls back to landscape, which gives 640 wide by 390 high.
 */
internal fun toVideoAdSize(context: Context?, bidSlot: BidSlot): DTBAdSize {
    // 390x640 video size, swapped when the device is in landscape
    val (width, height) = if (context.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
        640 to 390
    } else {
        390 to 640
    }
    return DTBAdSize.DTBVideo(width, height, bidSlot.bidID)
}

internal fun DTBAdSize.applyPrivacy(consentConfiguration: ConsentConfiguration) {
    // A null doNotSell leaves pubSettings untouched.
    consentConfiguration.doNotSell?.let {
        pubSettings = privacyJson(it)
    }
}
