/*
 * Works out AdMob banner sizes from an activity's display. The adaptive path converts the display
 * width from pixels to dp and asks AdSize for an anchored adaptive size in the current
 * orientation; calculateAdaptiveBannerHeight returns only that size's height. The smart-banner
 * helper chooses by orientation and by the given width in dp.
 */
@file:JvmName("AdMobBannerKt")

package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.util.DisplayMetrics
import com.garlano.coreprovider.utils.Utils
import com.google.android.gms.ads.AdSize

private fun calculateSmartBannerSize(activity: Activity, widthPixels: Int): AdSize {
    val context = activity.applicationContext
    // In landscape, LEADERBOARD is chosen only if the width in dp reaches its width; narrower
    // widths get BANNER. Portrait always gets SMART_BANNER.
    return if (Utils.isLandscape(context)) {
        val densityDpi = Utils.pxToDp(context, widthPixels)
        if (densityDpi >= AdSize.LEADERBOARD.width) {
            AdSize.LEADERBOARD
        } else {
            AdSize.BANNER
        }
    } else {
        AdSize.SMART_BANNER
    }
}

internal fun calculateAdaptiveBannerSize(activity: Activity): AdSize {
    val displayMetrics = DisplayMetrics()
    val windowManager = activity.windowManager
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    val density = displayMetrics.density
    // Integer truncation of the dp width; for example, 1080 px at density 2.75 gives 392.7, stored
    // as 392.
    val adWidth = (displayMetrics.widthPixels / density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
}

/**
 * @param activity - the activity whose display width is used
 * @return the Height of the banner in dp
 */
fun calculateAdaptiveBannerHeight(activity: Activity): Int = calculateAdaptiveBannerSize(activity).height
