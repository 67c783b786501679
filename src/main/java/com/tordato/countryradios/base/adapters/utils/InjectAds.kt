package com.tordato.countryradios.base.adapters.utils

import android.content.Context
import androidx.annotation.LayoutRes
import com.garlano.ituner.ad.natives.NativeAdView2
import com.tordato.radios.gb.R

/**
 * Wraps grid items with native ads of the given layout (adSpanSize cells wide): the first after the first full row
 * of gridSpanCount cells (an item takes the cells spanOf gives it), then one every v_best_span_ad_interval rows.
 */
fun <T> Context.injectAdsOnGrid(
    items: List<T>,
    @LayoutRes layout: Int,
    @Suppress("UNUSED_PARAMETER") adSpanSize: Int,
    spanOf: (T) -> Int,
    gridSpanCount: Int
): List<ItemNativeAdUnion> {
    // The first ad follows the first full row.
    var cells = 0
    val firstRow = items.indexOfFirst { cells += spanOf(it); cells >= gridSpanCount } + 1
    return insertNativeAds(
        { NativeAdView2(this).apply { layoutResource = layout } },
        items,
        firstRow,
        1,
        resources.getInteger(R.integer.v_best_span_ad_interval) * gridSpanCount
    )
}

/**
 * Wraps list items with a native ad of the given layout every v_best_span_ad_interval items.
 */
fun <T> Context.injectAdsOnList(items: List<T>, @LayoutRes layout: Int): List<ItemNativeAdUnion> =
    insertNativeAdsFromStart(
        { NativeAdView2(this).apply { layoutResource = layout } },
        items,
        1,
        resources.getInteger(R.integer.v_best_span_ad_interval)
    )
