/*
 * Bundles an inflated ad layout with references to its child views; every child slot is nullable,
 * so callers must handle any of them being null.
 */
package com.garlano.coreprovider.ads.natives.data

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

data class NativeAdViewFinder(
    val inflatedView: ViewGroup,
    val iconFrame: FrameLayout?,
    val iconView: ImageView?,
    val mediaViewContainer: FrameLayout?,
    val headlineView: TextView?,
    val callToActionView: View?,
    val priceView: TextView?
)
