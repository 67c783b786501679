/*
 * Inflates a native ad layout resource and gathers its child views into a NativeAdViewBindings,
 * using resource ids given at construction. inflate is the only entry point. Every lookup runs on
 * the inflated root, so a binding is null when no view with that id lies in the root's tree.
 */
package com.garlano.coreprovider.ads.natives.data

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

data class NativeAdViewInflater(
    @param:LayoutRes
    val layoutRes: Int,
    @param:IdRes
    val iconFrameId: Int,
    @param:IdRes
    val iconViewId: Int,
    @param:IdRes
    val mediaViewId: Int,
    @param:IdRes
    val headlineViewId: Int,
    @param:IdRes
    val callToActionViewId: Int,
    @param:IdRes
    val priceViewId: Int
) {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean): NativeAdViewBindings {
        // With attachToRoot true and a non-null parent, LayoutInflater returns the parent rather
        // than the layout's own root, so the cast and all the lookups then apply to the parent; a
        // non-ViewGroup result throws ClassCastException.
        val root: ViewGroup = inflater.inflate(layoutRes, parent, attachToRoot) as ViewGroup

        return NativeAdViewBindings(
            root = root,
            iconFrame = root.findViewById(iconFrameId),
            iconView = root.findViewById(iconViewId),
            mediaViewContainer = root.findViewById(mediaViewId),
            headlineView = root.findViewById(headlineViewId),
            callToActionView = root.findViewById(callToActionViewId),
            priceView = root.findViewById(priceViewId)
        )
    }
}
