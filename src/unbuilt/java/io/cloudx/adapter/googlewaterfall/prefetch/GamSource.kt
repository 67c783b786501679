/*
 * Supplies the Google Ad Manager kind of Google ad source: requests are AdManagerAdRequest with
 * the cloudx request agent, and banners are AdManagerAdView.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import android.content.Context

import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

internal object GamSource : GoogleAdSource {
    override fun request() = AdManagerAdRequest.Builder()
        .setRequestAgent("cloudx")
        .build()

    override fun bannerView(context: Context): BaseAdView =
        AdManagerAdView(context)
}
