package io.cloudx.adapter.googlecommon

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

internal data class PlacementConfig(
    val type: PlacementType,
    val adUnitId: String,
    val format: PlacementFormat,
) {
    companion object {
        /**
         * Parses placements passed as a `List<Bundle>`.
         * Returns an empty list when [bundles] is null or empty — caller should treat this as
         * no placements configured.
         *
         * Invalid entries (unknown type/format, blank adUnitId) are silently skipped so a
         * single malformed Bundle next to valid ones doesn't drop the whole set.
         */
        fun parseBundles(bundles: List<Bundle>?): List<PlacementConfig> {
            // A null list and an empty list both give an empty result, the same as a list whose
            // entries were all skipped.
            if (bundles.isNullOrEmpty()) return emptyList()
            val out = ArrayList<PlacementConfig>()
            for (b in bundles) {
                val type = PlacementType.fromString(b.getString("type")) ?: continue
                // A missing key gives null, which becomes "" and is skipped. The stored id is the
                // trimmed value.
                val adUnitId = b.getString("adUnitId")?.trim().orEmpty()
                if (adUnitId.isBlank()) continue
                val format = PlacementFormat.fromString(b.getString("format")) ?: continue
                out += PlacementConfig(type = type, adUnitId = adUnitId, format = format)
            }
            return out
        }

        /**
         * Parses a JSON-stringified list of placement objects.
         * Accepts `[{ "type": "...", "adUnitId": "...", "format": "..." }, ...]`.
         * Returns empty list on null, blank, or malformed JSON.
         */
        fun parseList(json: String?): List<PlacementConfig> {
            if (json.isNullOrBlank()) return emptyList()
            val arr = try {
                JSONArray(json)
            } catch (e: Throwable) {
                return emptyList()
            }
            val out = ArrayList<PlacementConfig>()
            for (i in 0 until arr.length()) {
                // Elements that are not JSON objects, such as strings or nested arrays, are
                // skipped instead of failing the parse.
                val obj = arr.optJSONObject(i) ?: continue
                val type = PlacementType.fromString(obj.optString("type")) ?: continue
                val adUnitId = obj.optString("adUnitId").trim()
                if (adUnitId.isBlank()) continue
                val format = PlacementFormat.fromString(obj.optString("format")) ?: continue
                out += PlacementConfig(type = type, adUnitId = adUnitId, format = format)
            }
            return out
        }
    }
}
