/*
 * Carries a native ad's content: optional headline, call-to-action and price text, a flag for
 * showing the media view, and an icon.
 */
package com.garlano.coreprovider.ads.natives.data

import android.graphics.drawable.Drawable
import android.net.Uri

data class NativeAdData(
    val adIcon: AdIconContainer,
    val enableMediaView: Boolean,
    val headline: String?,
    val callToAction: String?,
    val adPrice: String?
) {
    /**
     * The sealed hierarchy gives each ad exactly one icon form: none, a drawable, or a URI.
     */
    sealed class AdIconContainer {
        object None : AdIconContainer()
        data class AdIconDrawable(val drawable: Drawable) : AdIconContainer()
        data class AdIconUri(val uri: Uri) : AdIconContainer()
    }
}
