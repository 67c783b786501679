/*
 * Keeps a count of ad impressions within a time window so that a frequency cap can be enforced,
 * and stores that count as a JSON string. createFromCap opens a window from a RemoteFrequencyCap
 * with zero impressions. Each impression replaces the counter with the copy returned by
 * incrementImpressions. Callers then check isLimitReached and isExpiredAt against the current
 * time. toJson and fromJson write and read the same four keys, so a counter survives a round trip.
 */
package com.garlano.coreprovider.ads.domain

import org.json.JSONObject

data class FrequencyCapPrefsCounter(
    // Time start and expiration for the counter computed at impression time using the configuration
    val timeStartMs: Long,
    val timeExpirationMs: Long,

    // Current amount of max impressions for the current cap period
    val maxImpressions: Int,
    val currentImpressions: Int
) {
    /**
     * Returns a new copy and leaves the receiver unchanged, so the caller must keep the result.
     * The count stops at maxImpressions: with max 3 and current 3, the result still holds 3.
     */
    fun incrementImpressions() = copy(
        currentImpressions = (currentImpressions + 1).coerceAtMost(maxImpressions)
    )
    fun isLimitReached() = currentImpressions >= maxImpressions

    /**
     * The end is inclusive, so a time exactly equal to timeExpirationMs already counts as expired.
     */
    fun isExpiredAt(now: Long) = now >= timeExpirationMs

    companion object {
        fun fromJson(json: String): FrequencyCapPrefsCounter? {
            // A malformed string makes this constructor throw, and nothing in this method catches
            // it.
            val jsonObject = JSONObject(json)

            // A missing key falls back to -1, and any negative field then turns the whole result
            // into null.
            val timeStartMs = jsonObject.optLong("time_start_ms", -1)
            val timeExpirationMs = jsonObject.optLong("time_expiration_ms", -1)
            val maxImpressions = jsonObject.optInt("max_impressions", -1)
            val currentImpressions = jsonObject.optInt("current_impressions", -1)

            return if ((timeStartMs < 0)
                || (timeExpirationMs < 0)
                || (maxImpressions < 0)
                || (currentImpressions < 0)
            ) {
                null
            } else {
                FrequencyCapPrefsCounter(
                    timeStartMs = timeStartMs,
                    timeExpirationMs = timeExpirationMs,
                    maxImpressions = maxImpressions,
                    currentImpressions = currentImpressions
                )
            }
        }

        fun createFromCap(frequencyCap: RemoteFrequencyCap, timeStartMs: Long): FrequencyCapPrefsCounter? {
            // A counter is created only when the cap is enabled and yields an expiration. A fresh
            // window always starts with zero impressions.
            if(!frequencyCap.isEnabled()) return null

            val expirationMs = frequencyCap.computeExpirationMs(timeStartMs)
            return if(expirationMs != null) {
                FrequencyCapPrefsCounter(
                    timeStartMs = timeStartMs,
                    timeExpirationMs = expirationMs,
                    maxImpressions = frequencyCap.maxImpressions,
                    currentImpressions = 0
                )
            } else null
        }

        /**
         * This extension is declared inside the companion, so call sites need it in scope.
         */
        fun FrequencyCapPrefsCounter.toJson(): String {
            return JSONObject().apply {
                put("time_start_ms", timeStartMs)
                put("time_expiration_ms", timeExpirationMs)
                put("max_impressions", maxImpressions)
                put("current_impressions", currentImpressions)
            }.toString()
        }
    }
}
