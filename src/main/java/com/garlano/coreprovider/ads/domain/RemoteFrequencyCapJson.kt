package com.garlano.coreprovider.ads.domain

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a JSONArray into a list of RemoteFrequencyCap.
 */
fun parseCapsFromArray(array: JSONArray): List<RemoteFrequencyCap> {
    return parseCapList(array)
}

/**
 * Parses a JSONObject into a list of RemoteFrequencyCap (wrapped in a list).
 */
fun parseCapsFromJsonObject(obj: JSONObject): List<RemoteFrequencyCap> {
    return parseCapListFromObject(obj)
}

fun parseCapList(array: JSONArray): List<RemoteFrequencyCap> {
    // Each entry that is not an object or has a bad field is dropped on its own, so one bad entry
    // does not empty the list.
    return (0 until array.length()).mapNotNull { index ->
        runCatching {
            parseCapFromObject(array.getJSONObject(index))
        }.getOrNull()
    }
}

fun parseCapFromObject(obj: JSONObject): RemoteFrequencyCap? {
    val adUnitRaw = obj.optString("adUnit")
    // A missing or blank adUnit skips the entry.
    if (adUnitRaw.isBlank()) return null

    // Any value starting with "ALL" in any case caps every ad unit and stores a null adUnit.
    val isAllAdUnits = adUnitRaw.startsWith("ALL", ignoreCase = true)
    val adUnit = if (isAllAdUnits) null else adUnitRaw
    // getInt and getString throw when a key is missing or has the wrong type. An unknown capPeriod
    // maps to NO_CAPS, which leaves the cap disabled.
    return RemoteFrequencyCap(
        capAllAdUnits = isAllAdUnits,
        adUnit = adUnit,
        maxImpressions = obj.getInt("maxImpressions"),
        capPeriodValue = obj.getInt("capPeriodValue"),
        capPeriod = when (obj.getString("capPeriod").uppercase()) {
            "DAYS" -> CapPeriod.DAYS
            "HOURS" -> CapPeriod.HOURS
            "MINUTES" -> CapPeriod.MINUTES
            else -> CapPeriod.NO_CAPS
        }
    )
}

// A single cap object becomes a one-element list, or an empty list if it can't be used
fun parseCapListFromObject(obj: JSONObject): List<RemoteFrequencyCap> {
    return parseCapFromObject(obj)
        ?.let { listOf(it) }
        .orEmpty()
}
