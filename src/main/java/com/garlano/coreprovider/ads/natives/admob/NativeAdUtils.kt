/*
 * Decides which parts of a native ad layout to show: the icon when the ad has one, and media when
 * it carries video content or any image.
 */
package com.garlano.coreprovider.ads.natives.admob

import com.google.android.gms.ads.nativead.NativeAd

fun shouldShowIcon(ad: NativeAd): Boolean {
    return hasIcon(ad)
}

fun shouldShowMedia(ad: NativeAd): Boolean {
    return hasMedia(ad)
}

fun hasIcon(ad: NativeAd): Boolean =
    ad.icon != null

fun hasMedia(ad: NativeAd): Boolean {
    val hasVideo = ad.mediaContent?.videoController?.hasVideoContent() == true
    val hasImage = ad.images.isNotEmpty()

    return hasVideo || hasImage
}
