package io.cloudx.sdk

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup

/** An image of a native ad: loaded, or where to load it from. */
class CloudXNativeAdImage(val drawable: Drawable?, val uri: Uri?)

/** A loaded native ad: its assets, and the views the publisher lays out and registers for clicks. */
interface CloudXNativeAd {
    var advertiser: String?
    val title: String?
    val callToAction: String?
    val body: String?
    val starRating: Double?
    val icon: CloudXNativeAdImage?
    val mainImage: CloudXNativeAdImage?
    val mediaView: View?
    val mediaContentAspectRatio: Float
    val optionsView: View?
    val isExpired: Boolean
    fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean
}
