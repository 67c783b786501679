package com.garlano.ituner.ad.listener

import com.garlano.coreprovider.ads.domain.AdEvent2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2

/**
 * An ad event as the app receives it: a plain event of a format, or a request event with its
 * load metadata.
 */
sealed class AdEventListener2 {
    data class OnAdEvent(
        val type: AdEventType,
        val format: AdType2?,
        val value: AdValue2? = null
    ) : AdEventListener2()

    data class OnAdEventMetadata(
        val event: AdEvent2,
        val format: AdType2,
        val metadata: AdRequestLoadMetadata
    ) : AdEventListener2()
}
