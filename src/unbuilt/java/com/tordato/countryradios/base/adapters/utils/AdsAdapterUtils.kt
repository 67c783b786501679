/*
 * Wraps the items and inserts a native ad entry after every resource-set number of items, pulling
 * grid ads back so the ad block stays within one row. List mode calls the grid routine with span
 * 0, so its first ad goes at position 1.
 */
package com.tordato.countryradios.base.adapters.utils

import android.content.Context
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.tordato.radios.gb.R

fun injectAdsOnGrid(
        context: Context,
        items: List<Any>,
        briefSpanWidth: Int
): List<ItemNativeAdUnion<Any>> {
    if (items.isEmpty()) return emptyList()

    val result = ArrayList<ItemNativeAdUnion<Any>>()

    for (item in items) {
        result.add(ItemNativeAdUnion.Item(item))
    }

    val spacing = context.resources.getInteger(R.integer.v_best_span_ad_interval)
    val countGridColumn = context.resources.getInteger(R.integer.v_best_span_ad_grid)

    val startPositionActual = if (briefSpanWidth <= 0) 1 else briefSpanWidth

    val totalAds = result.size / spacing

    for (index in 0..totalAds) {
        val native = AdvancedNativeAd(context)
        native.setLayoutResource(R.layout.v_best_native_ad_small_v4)

        // Adding index skips ads already inserted. For example, with span 0, spacing 5 and 10
        // items, ads land at 1 and 7, then 13 exceeds size 12 and the loop stops.
        var finalPosition = (index * spacing) + startPositionActual + index

        if (briefSpanWidth > 0) {
            // Keep the ad block from being split across grid rows
            val delta = ((countGridColumn - 1) * index + finalPosition) % briefSpanWidth + countGridColumn - 1

            if (delta >= briefSpanWidth) {
                finalPosition -= delta - briefSpanWidth + 1
            }
        }

        // A position equal to size appends the ad, but any larger position would make add throw,
        // so insertion ends there.
        if (finalPosition > result.size)
            break
        else
            result.add(finalPosition, ItemNativeAdUnion.NativeAd(native))
    }

    return result
}

fun injectAdsOnList(context: Context, items: List<Any>): List<ItemNativeAdUnion<Any>> =
        injectAdsOnGrid(context, items, 0)
