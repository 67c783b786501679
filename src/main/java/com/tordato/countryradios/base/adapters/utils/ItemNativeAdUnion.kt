/*
 * Tags each list entry as either a content value or a native ad view.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.NativeAdView2

sealed interface ItemNativeAdUnion {
    data class Item(val value: Any?): ItemNativeAdUnion
    data class NativeAd(val nativeAd: NativeAdView2): ItemNativeAdUnion
}
