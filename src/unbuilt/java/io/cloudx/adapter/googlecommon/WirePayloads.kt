package io.cloudx.adapter.googlecommon

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import io.cloudx.sdk.CloudXAdFormat

import org.json.JSONObject

/**
 * Maps the SDK's public [CloudXAdFormat] to the adapters' [PlacementFormat], or null for formats
 * without a mapping.
 */
@VisibleForTesting
fun CloudXAdFormat.toPlacementFormat(): PlacementFormat? = when (name) {
    "BANNER" -> PlacementFormat.Banner
    "MREC" -> PlacementFormat.Mrec
    "INTERSTITIAL" -> PlacementFormat.Interstitial
    "REWARDED" -> PlacementFormat.Rewarded
    "NATIVE" -> PlacementFormat.Native
    "APP_OPEN" -> PlacementFormat.AppOpen
    else -> null
}

/** Reads the waterfall placements list a bundle carries under [key]. */
fun Bundle.getWaterfallPlacements(key: String): List<PlacementConfig> =
    PlacementConfig.parseBundles(getParcelableArrayList<Bundle>(key))

/**
 * Null fields are left out rather than written as JSON null. "type" is written only for Gam, so
 * AdMob entries carry no type key.
 */
fun FillEntry.toJson(): JSONObject = JSONObject().apply {
    put("adUnitId", adUnitId)
    if (type == PlacementType.Gam) put("type", "gam")
    winnerSourceName?.let { put("winnerSourceName", it) }
    winnerInstanceName?.let { put("winnerInstanceName", it) }
    mediationGroupName?.let { put("mediationGroupName", it) }
    creativeId?.let { put("creativeId", it) }
    responseId?.let { put("responseId", it) }
}
