/*
 * Chooses banner ad sizes: either a fixed size from configuration or AdMob's anchored adaptive
 * size for the activity's current width.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.util.DisplayMetrics
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration.CustomSize
import com.google.android.gms.ads.AdSize

internal object AdSizes {
    fun getAdaptiveSize(activity: Activity): AdSize = activity.currentAdaptiveSize()
    fun sizeFor(customSize: CustomSize): AdSize? = customSize.toAdSize()
}


private fun CustomSize?.toAdSize(): AdSize? = when (this) {
    // Null input gives null, which lets the caller fall back to the adaptive size.
    null -> null

    else -> AdSize(this.width, this.height)
}

private fun Activity.currentAdaptiveSize(): AdSize {
    val currentScreenWidth = run {
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        (displayMetrics.widthPixels / displayMetrics.density).toInt()
    }

    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
        this,
        currentScreenWidth
    )

    return adSize
}

internal fun Activity.wrapAdSize() = AdSizeHolder(this.currentAdaptiveSize())
