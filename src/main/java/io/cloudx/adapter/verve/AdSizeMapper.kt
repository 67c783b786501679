/*
 * Converts CloudX banner sizes into the two HyBid ad sizes this adapter renders.
 */
package io.cloudx.adapter.verve

import io.cloudx.sdk.adapter.CloudXAdViewSize

import net.pubnative.lite.sdk.models.AdSize

object AdSizeMapper {
    fun toAdSize(size: CloudXAdViewSize): AdSize {
        return mapAdSize(size)
    }

    fun mapAdSize(size: CloudXAdViewSize): AdSize {
        return when {
            // Any other size, for example 728x90, falls to 320x50.
            size == CloudXAdViewSize.MREC || (size.w == 300 && size.h == 250) -> AdSize.SIZE_300x250
            else -> AdSize.SIZE_320x50
        }
    }
}
