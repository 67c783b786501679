/*
 * Supplies the AdMob kind of Google ad source: each request carries the cloudx request agent, and
 * each banner is a plain AdView.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView

internal object AdMobSource : GoogleAdSource {
    override fun request() = AdRequest.Builder()
        .setRequestAgent("cloudx")
        .build()

    override fun bannerView(context: Context): BaseAdView =
        AdView(context)
}
