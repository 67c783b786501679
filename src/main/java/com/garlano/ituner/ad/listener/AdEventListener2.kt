package com.garlano.ituner.ad.listener

import com.garlano.coreprovider.ads.domain.AdType2

sealed class AdEventListener2 {
    class OnAdEvent(val type: AdEventType, val format: AdType2?) : AdEventListener2()
    class OnAdEventMetadata(val metadata: Map<String, String>) : AdEventListener2()
}
