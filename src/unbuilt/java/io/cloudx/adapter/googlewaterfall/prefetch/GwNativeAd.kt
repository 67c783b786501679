package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Loaded native ad with its impression/click callbacks and owning loader.
 */
internal class GwNativeAd(
    val ad: NativeAd,
) {
    /**
     * Both callbacks start as null and are invoked only if a caller sets them.
     */
    var onImpression: (() -> Unit)? = null
    var onClick: (() -> Unit)? = null

    // Loader that owns this native ad.
    var owner: NativeLoader? = null
}
