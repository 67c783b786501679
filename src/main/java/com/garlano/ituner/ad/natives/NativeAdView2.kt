package com.garlano.ituner.ad.natives

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.garlano.itunerlib.R

/**
 * The native ad slot the content lists insert between their items (the newer form of
 * AdvancedNativeAd beside it): it loads once, when first bound, into [layoutResource]. The ad
 * networks answer no fill here, so the slot stays empty.
 */
class NativeAdView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var layoutResource: Int = R.layout.native_ad

    private var loadStarted = false

    /** True until the first load is started. */
    fun isIdle(): Boolean = !loadStarted

    fun load5() {
        loadStarted = true
    }

    fun destroy() {
        removeAllViews()
    }
}
