/*
 * Builds the ad-interleaved lists that adapters use: each value is wrapped as Item, and while
 * AdManager reports ads enabled, NativeAd entries from provideNativeAd are inserted at computed
 * positions.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.ad.natives.NativeAdView2

inline fun insertNativeAdsFromStart(
    crossinline provideNativeAd: () -> NativeAdView2,
    items: List<Any?>,
    itemsPerListItem: Int,
    frequency: Int,
): List<ItemNativeAdUnion> = insertNativeAds(provideNativeAd = provideNativeAd, items = items, firstAdIndex = 0, itemsPerListItem = itemsPerListItem, frequency = frequency)

inline fun insertNativeAds(
    crossinline provideNativeAd: () -> NativeAdView2,
    items: List<Any?>,
    firstAdIndex: Int,
    itemsPerListItem: Int,
    frequency: Int,
): List<ItemNativeAdUnion> {

    if (items.isEmpty()) {
        return emptyList()
    }

    val mutableList = items.map { ItemNativeAdUnion.Item(it) }.toMutableList<ItemNativeAdUnion>()
    if (!AdManager.isEnabled())
        return mutableList.toList()

    val firstIndexIsValid = firstAdIndex > 0

    val firstPosition = if (firstIndexIsValid) firstAdIndex else 1

    // The range end uses the size before insertions, and frequency must be nonzero. With 6 items
    // and frequency 3, ads go to 1 and 5, then 9 exceeds size 8 and stops.
    for (adIndex in 0..(mutableList.size / frequency)) {
        val nativeAdView = provideNativeAd()
        var adPosition = firstPosition + adIndex * frequency + adIndex

        if (firstIndexIsValid) {

            // If the ad plus itemsPerListItem-1 slots would pass a firstAdIndex boundary, it moves
            // back: firstAdIndex 4, 3 per item, position 9 gives rest 3, separation 5, so 7.
            val rest = (adIndex * (itemsPerListItem - 1) + adPosition) % firstAdIndex

            val separation = rest + itemsPerListItem - 1
            if (separation >= firstAdIndex) { // Pull the ad back so it does not overflow past the first ad index
                adPosition -= separation - firstAdIndex + 1
            }

        }

        // A position equal to the size appends at the end.
        if (adPosition <= mutableList.size) {
            mutableList.add(adPosition, ItemNativeAdUnion.NativeAd(nativeAdView))

        } else break
    }

    return mutableList.toList()
}
