/*
 * Holds two popup timing limits in minutes, parsed from a JSON object; each field falls back to
 * DEFAULT on its own when missing or non-numeric, and negatives clamp to zero.
 */
package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONObject

class CmpPopupTiming(
    val firstLaunchMinutes: Long, // Time since first launch to start showing popup
    val timeSinceLastPopupMinutes: Int // Minimum minutes between popups
) {
    companion object {
        val DEFAULT = CmpPopupTiming(
            firstLaunchMinutes = 0,
            timeSinceLastPopupMinutes = 60 * 24 * 7 // 7 days
        )

        fun parse(json: String): CmpPopupTiming {
            // Malformed JSON throws here, outside runCatching, so the caller gets the exception.
            val obj = JSONObject(json)
            return CmpPopupTiming(
                firstLaunchMinutes = runCatching {
                    obj.getLong("first_launch_minutes").coerceAtLeast(0L)
                }.getOrDefault(DEFAULT.firstLaunchMinutes),
                timeSinceLastPopupMinutes = runCatching {
                    obj.getInt("time_since_last_popup_minutes").coerceAtLeast(0)
                }.getOrDefault(DEFAULT.timeSinceLastPopupMinutes)
            )
        }
    }
}
