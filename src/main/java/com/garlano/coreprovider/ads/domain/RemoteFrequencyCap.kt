/*
 * Describes a remotely configured impression cap, applied either to one ad unit or to all of them.
 * isEnabled decides whether the cap is used at all. computeExpirationMs turns the period into an
 * end timestamp for a counter window.
 */
package com.garlano.coreprovider.ads.domain

import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

data class RemoteFrequencyCap(
    val capAllAdUnits: Boolean,

    // With null value it will be used for all the ad units
    val adUnit: String?,

    val maxImpressions: Int,
    val capPeriodValue: Int,
    val capPeriod: CapPeriod
) {
    /**
     * All three checks must pass, and NO_CAPS_FREQUENCY_CAP fails every one of them.
     */
    fun isEnabled() = (maxImpressions > 0) && (capPeriodValue > 0) && (capPeriod != CapPeriod.NO_CAPS)

    /**
     * Null is returned only for NO_CAPS. For example, MINUTES with value 30 and a start of 1,000
     * gives 1,000 + 1,800,000 = 1,801,000.
     */
    fun computeExpirationMs(timeStartMs: Long) = when(capPeriod) {
        CapPeriod.NO_CAPS -> null
        CapPeriod.MINUTES -> timeStartMs + TimeUnit.MINUTES.toMillis(capPeriodValue.toLong())
        CapPeriod.HOURS -> timeStartMs + TimeUnit.HOURS.toMillis(capPeriodValue.toLong())
        CapPeriod.DAYS -> timeStartMs + TimeUnit.DAYS.toMillis(capPeriodValue.toLong())
    }

    companion object {
        val NO_CAPS_FREQUENCY_CAP = RemoteFrequencyCap(
            capAllAdUnits = false,
            adUnit = null,
            maxImpressions = 0,
            capPeriodValue = 0,
            capPeriod = CapPeriod.NO_CAPS
        )

        /**
         * Accepts either a single cap object or an array of caps. A string holding an array fails
         * the object parse and falls through to the array parse, and if both parses fail an empty
         * list is returned.
         */
        fun parseCapsFromJson(jsonString: String): List<RemoteFrequencyCap> {
            return runCatching {
                parseCapsFromJsonObject(JSONObject(jsonString))
            }.getOrElse {
                runCatching {
                    parseCapsFromArray(JSONArray(jsonString))
                }.getOrElse {
                    emptyList()
                }
            }
        }
    }
}
