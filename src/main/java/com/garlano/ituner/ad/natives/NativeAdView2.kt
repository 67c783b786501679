package com.garlano.ituner.ad.natives

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.ituner.ad.AdManager
import com.garlano.itunerlib.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * The native ad slot the content lists insert between their items (the newer form of
 * AdvancedNativeAd beside it): it loads once, when first bound, the first native ad of the
 * AdManager's native waterfall, inflated from [layoutResource]. Without a fill the slot stays empty.
 */
class NativeAdView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var layoutResource: Int = R.layout.native_ad

    private var loadStarted = false

    private var load: Disposable? = null

    /** True until the first load is started. */
    fun isIdle(): Boolean = !loadStarted

    fun load5() {
        loadStarted = true
        val viewInflater = NativeAdViewInflater(
            layoutResource, R.id.ad_icon_container, R.id.appinstall_app_icon, R.id.ad_media_view_container,
            R.id.appinstall_headline, R.id.appinstall_call_to_action, R.id.appinstall_price
        )
        load = AdManager.nativeWrapper?.loadFirst(context, AdManager.arePersonalizedAdsDisabled(), viewInflater)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ holder ->
                removeAllViews()
                addView(holder.rootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }, { Timber.e(it, "Native ad exception") })
    }

    fun destroy() {
        load?.dispose()
        removeAllViews()
    }
}
