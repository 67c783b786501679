/*
 * Converts a KeyValueRepository snapshot into a Gson-serializable record with short JSON field
 * names. Durations become whole milliseconds, and map keys keyed by ad type become each ad type's
 * value string.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Stores ad frequency state.
 */
internal class AdFrequencyState(
    @SerializedName("tsfa") private val firstShownTimestamp: Long,
    @SerializedName("tsla") private val lastShownTimestamp: Long?,
    @SerializedName("sc") private val showCount: Int?,
    @SerializedName("fcpm") private val ecpmByAdType: Map<String, Float>?,
    @SerializedName("tslv") private val lastViewTimeByAdType: Map<String, Long>?,
) {
    companion object {
        /**
         * Null maps stay null through the safe calls. If two ad types share one value, mapKeys
         * keeps only the last entry for that key.
         */
        fun from(snapshot: KeyValueRepository) : AdFrequencyState =
            AdFrequencyState(
                firstShownTimestamp = snapshot.firstShownTimestamp.inWholeMilliseconds,
                lastShownTimestamp = snapshot.lastShownTimestamp.inWholeMilliseconds,
                showCount = snapshot.showCount,
                ecpmByAdType = snapshot.ecpmByAdType?.mapKeys { (adType, _) -> adType.value },
                lastViewTimeByAdType = snapshot.lastViewTimeByAdType
                    ?.mapKeys { (adType, _) -> adType.value }
                    ?.mapValues { (_, viewedAt) -> viewedAt.inWholeMilliseconds }
            )
    }
}
