package com.tordato.countryradios.screens.common.tooltips.parsing

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parser for JSON-based tooltip configuration.
 *
 * Parses tooltip data with session-based display logic and structured data.
 */
@Suppress("TooManyFunctions")
object TooltipParser {

    // ========== URI Query Parameter Extraction ==========

    // `home` screen types can provide more specific tab context via:
    // - `home?tab_key={key}`
    // - `home?tab_name={name}`
    // - `home?tab_position={position}`
    private fun parseTabKey(uri: Uri): String? = uri.getQueryParameter("tab_key")

    /**
     * Query values keep their original case, because parseScreenType passes the un-lowercased
     * string to Uri.parse.
     */
    private fun parseTabName(uri: Uri): String? = uri.getQueryParameter("tab_name")

    /**
     * A non-integer tab_position such as "abc" becomes null, and the next fallback applies.
     */
    private fun parseTabPosition(uri: Uri): Int? = uri.getQueryParameter("tab_position")?.toIntOrNull()

    /**
     * Reading the value forces the lazy, so each query parameter is parsed at most once.
     */
    private fun <T> Lazy<T>.unwrap(): T = value

    // ========== JSON Parsing ==========

    val emptyTooltips = emptyList<TooltipData>()

    fun parseTooltips(json: String): List<TooltipData> {
        // Malformed JSON yields an empty list instead of an exception.
        val parsedJson = runCatching { JSONObject(json) }.getOrElse { return emptyList() }

        // Check if tooltips are enabled globally
        if (!parsedJson.optBoolean("enabled", false)) {
            return emptyTooltips
        }

        val tooltipsArray = parsedJson.optJSONArray("tooltips") ?: return emptyTooltips

        val tooltips = mutableListOf<TooltipData>()
        for (i in 0 until tooltipsArray.length()) {
            // Array entries that are not objects, and tooltips parseTooltip rejects, are skipped
            // silently. The rest keep their order.
            tooltipsArray.optJSONObject(i)?.let { parseTooltip(it) }?.also { tooltipData ->
                tooltips.add(tooltipData)
            }
        }

        return tooltips.toList()
    }

    // ========== Screen Type Parsing ==========

    /**
     * Maps a screen type string to a ScreenType sealed interface.
     * Handles both simple screen types and home tab specializations.
     *
     * Supported formats:
     * - Simple screens: "favorites", "podcasts", "world", "preferences" (case-insensitive)
     * - Home tabs with parameters (checked in order):
     *   1. tab_key: "home?tab_key={key}"
     *   2. tab_name: "home?tab_name={name}"
     *   3. tab_position: "home?tab_position={index}"
     * - Anything else, including "home" without parameters, maps to Unknown
     *
     * @param screenTypeString The screen type identifier
     * @return ScreenType instance for the given screen type string
     */
    private fun parseScreenType(screenTypeString: String): TooltipData.ScreenType {
        // lowercase() ignores the device locale. It is used only for matching.
        val normalizedScreenType = screenTypeString.lowercase()
        return when {
            // Handle simple screen types (exact matches)
            normalizedScreenType == "podcasts" -> TooltipData.HighlightMenuPodcasts
            normalizedScreenType == "favorites" -> TooltipData.HighlightMenuFavorites
            normalizedScreenType == "world" -> TooltipData.HighlightMenuWorld
            normalizedScreenType == "preferences" -> TooltipData.HighlightPreferences
            // Handle home tabs with optional query parameters
            normalizedScreenType.startsWith("home") -> {
                val uri = Uri.parse(screenTypeString)
                // The lazies let later parameters be parsed only when earlier ones are absent.
                val tabKey = lazy { parseTabKey(uri) }
                val tabName = lazy { parseTabName(uri) }
                val tabPosition = lazy { parseTabPosition(uri) }

                when {
                    // "home?tab_key=" yields an empty, non-null key, which still wins over
                    // tab_name.
                    tabKey.unwrap() != null -> TooltipData.HighlightHomeTab.fromTabKey(requireNotNull(tabKey.unwrap()))
                    tabName.unwrap() != null -> TooltipData.HighlightHomeTab.fromTabName(requireNotNull(tabName.unwrap()))
                    tabPosition.unwrap() != null -> TooltipData.HighlightHomeTab.fromTabPosition(
                        requireNotNull(tabPosition.unwrap())
                    )
                    else -> TooltipData.Unknown
                }
            }

            else -> {
                // Unknown or unsupported screen types
                TooltipData.Unknown
            }
        }
    }

    // ========== Private Helpers ==========

    /**
     * Parses and validates session number list from JSON array.
     * All values must be non-negative integers.
     */
    private fun parseSessionNumbersFromArray(sessionNumbersArray: JSONArray): Set<Int> = if (sessionNumbersArray.length() == 0) {
        emptySet()
    } else {
        buildSet {
            for (i in 0 until sessionNumbersArray.length()) {
                val value = sessionNumbersArray.opt(i)
                val sessionNumber = when (value) {
                    is Number -> value.toInt()
                    is String -> value.toIntOrNull()
                    else -> null
                } ?: return emptySet()
                if (sessionNumber < 0) {
                    return emptySet()
                }
                add(sessionNumber)
            }
        }
    }

    private fun parseSessionNumbers(jsonObject: JSONObject): Set<Int> {
        val sessionNumbersArray = jsonObject.optJSONArray("sessionNumbers")
        // An array, even an empty one, takes precedence; "sessionNumber" is read only when
        // "sessionNumbers" is absent.
        return when (sessionNumbersArray != null) {
            true -> parseSessionNumbersFromArray(sessionNumbersArray)
            false -> {
                // A missing or negative value yields an empty set. optInt also converts numeric
                // strings.
                val sessionNumber = jsonObject.optInt("sessionNumber", -1)
                if (sessionNumber >= 0) setOf(sessionNumber) else emptySet()
            }
        }
    }

    /**
     * Parses a single tooltip JSON object into a TooltipData instance.
     * Returns null if the tooltip is disabled, contains blank text or has no valid session numbers.
     */
    private fun parseTooltip(jsonObject: JSONObject): TooltipData? {
        // A missing "enabled" field counts as false.
        val enabled = jsonObject.optBoolean("enabled", false)
        if (!enabled) {
            return null
        }

        val text = jsonObject.optString("message", "")
        if (text.isBlank()) {
            return null
        }

        val sessionNumbers = parseSessionNumbers(jsonObject)
        if (sessionNumbers.isEmpty()) {
            return null
        }

        // Get screen type from JSON
        val screenTypeString = jsonObject.optString("screenType", "")
        val screenType = parseScreenType(screenTypeString)

        // enabled is always true here, because disabled tooltips are returned as null above.
        return TooltipData(
            enabled = true,
            message = text,
            showOnSessions = sessionNumbers,
            screenType = screenType
        )
    }
}
