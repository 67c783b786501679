/*
 * Turns a floors configuration held as a JSON string into an AdsKvpFloorsConfiguration, with
 * loadConfiguration supplying the JSON from RemoteConfigDefaults. parseConfiguration reads the
 * root fields and hands the Android object to parsePlatformConfig. That method splits it into
 * modifier rules and four per-format floor lists. Required keys are read with get* calls, which
 * throw JSONException when a key is missing or has the wrong type, while floor entries read their
 * fields leniently with opt* calls.
 */
package com.garlano.coreprovider.ads.remoteconfig

import com.garlano.coreprovider.ads.remoteconfig.internal.AdTimeout
import com.garlano.coreprovider.ads.remoteconfig.internal.FloorEntry
import com.garlano.coreprovider.ads.remoteconfig.internal.FloorModifierRules
import com.garlano.coreprovider.ads.remoteconfig.internal.PlatformConfig
import org.json.JSONArray
import org.json.JSONObject

object AdsKvpConfigParser {
    fun loadConfiguration(): AdsKvpFloorsConfiguration {
        return parseConfiguration(RemoteConfigDefaults.getConfigJson())
    }

    /**
     * Maps array objects by position to AdTimeout, passing TimeoutHours and then FloorStep.
     */
    fun parseAdTimeouts(array: org.json.JSONArray): List<AdTimeout> {
        return (0 until array.length()).map { i ->
            val obj = array.getJSONObject(i)
            AdTimeout(
                obj.getInt("TimeoutHours"),
                obj.getInt("FloorStep")
            )
        }
    }

    fun parseFloorEntries(array: org.json.JSONArray): List<FloorEntry> {
        // mapNotNull drops any entry that has neither a Value nor an AdSpace. For example,
        // {"Floor": 1.5} alone yields null and is skipped.
        return (0 until array.length()).mapNotNull { i ->
            val obj = array.getJSONObject(i)
            // A missing Countries array gives an empty set, and duplicate country codes collapse
            // into one.
            val countries = obj.optJSONArray("Countries")?.let { arr ->
                (0 until arr.length()).map { arr.getString(it) }.toSet()
            } ?: emptySet()

            // optString returns "" for absent keys, so absent or blank strings become null. Any
            // nonzero Default counts as true. Floor becomes null when it is absent or not numeric,
            // because optDouble then returns NaN.
            FloorEntry(
                value = obj.optString("Value").takeIf { it.isNotBlank() },
                defaultValue = obj.optInt("Default") != 0,
                floorECPM = if (obj.has("Floor") && !obj.optDouble("Floor").isNaN()) obj.optDouble("Floor") else null,
                countries = countries,
                admobAdUnitId = obj.optString("AdSpace").takeIf { it.isNotBlank() },
            ).takeIf { it.value != null || it.admobAdUnitId != null }
        }
    }

    /**
     * The JSON Value field is passed positionally into floorStep.
     */
    fun parseModifierRules(array: org.json.JSONArray): List<FloorModifierRules> {
        return (0 until array.length()).map { i ->
            val obj = array.getJSONObject(i)
            FloorModifierRules(
                obj.getString("Type"),
                obj.getInt("Value"),
                obj.getString("CompareValue"),
            )
        }
    }

    /**
     * rewardedFloors is always empty here whatever the JSON holds, and all five array keys are
     * required.
     */
    fun parsePlatformConfig(platform: org.json.JSONObject): PlatformConfig {
        return PlatformConfig(
            modifiers = parseModifierRules(platform.getJSONArray("Modifiers")),
            bannerFloors = parseFloorEntries(platform.getJSONArray("BannerFloors")),
            mrecFloors = parseFloorEntries(platform.getJSONArray("MRECFloors")),
            appOpenFloors = parseFloorEntries(platform.getJSONArray("AppOpenFloors")),
            interstitialFloors = parseFloorEntries(platform.getJSONArray("InterstitialFloors")),
            rewardedFloors = emptyList(),
        )
    }

    fun parseConfiguration(jsonString: String): AdsKvpFloorsConfiguration {
        val root = org.json.JSONObject(jsonString)
        // Only the Android object is read; ios is always PlatformConfig.EMPTY.
        val androidJson = root.getJSONObject("Android")
        return AdsKvpFloorsConfiguration(
            version = root.getInt("_Version"),
            admobKvpRequestKey = root.getString("GlobalKey"),
            android = parsePlatformConfig(androidJson),
            ios = PlatformConfig.EMPTY,
            countryTimeoutSeconds = root.getInt("CountryTimeoutSec"),
            resetFloorRules = parseAdTimeouts(root.getJSONArray("AdTimeouts")),
        )
    }
}
