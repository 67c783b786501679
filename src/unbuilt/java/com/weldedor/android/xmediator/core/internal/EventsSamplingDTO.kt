/*
 * Turns the per-ad-type sampling lists, keyed in JSON by short codes, into the domain
 * `EventsSampling`. Each event code string becomes an `EventType2`.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class EventsSamplingDTO(
    @SerializedName("ban") private val banner: List<String>?,
    @SerializedName("itt") private val interstitial: List<String>?,
    @SerializedName("rew") private val rewarded: List<String>?,
    @SerializedName("apo") private val appOpen: List<String>?,
    @SerializedName("nat") private val native: List<String>?,
) {

    fun toDomain(): EventsSampling {

        // Codes that `fromCode` does not recognise are dropped. A key missing from the JSON stays
        // null, which is different from an empty list.
        val bannerList = banner?.mapNotNull { EventType2.fromCode(it) }
        val interstitialList = interstitial?.mapNotNull { EventType2.fromCode(it) }
        val rewardedList = rewarded?.mapNotNull { EventType2.fromCode(it) }
        val appOpenList = appOpen?.mapNotNull { EventType2.fromCode(it) }
        val nativeList = native?.mapNotNull { EventType2.fromCode(it) }

        return EventsSampling(
            banner = bannerList,
            interstitial = interstitialList,
            rewarded = rewardedList,
            appOpen = appOpenList,
            nativeAd = nativeList
        )
    }
}
