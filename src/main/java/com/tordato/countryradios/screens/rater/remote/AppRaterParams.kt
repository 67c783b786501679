/*
 * Holds remote rater settings: an on/off switch, a zapping count and a minimum session count. They
 * are parsed from a JSON string, and missing keys fall back to DEFAULT.
 */
package com.tordato.countryradios.screens.rater.remote

import org.json.JSONObject

data class AppRaterParams(
        val enabled: Boolean,
        val zappingCount: Int,
        val minimumSessions: Int) {

    companion object {
        val DEFAULT = AppRaterParams(enabled = true, zappingCount = 2, minimumSessions = 5)
        val DISABLED: AppRaterParams = AppRaterParams.DEFAULT.copy(enabled = false)

        /**
         * Malformed JSON, or any other failure, returns null rather than a partial object.
         */
        fun fromJson(json: String): AppRaterParams? {
            return try {
                fromJsonObject(JSONObject(json))
            }
            catch (throwable: Throwable) {
                null
            }
        }

        fun fromJsonObject(jsonObject: JSONObject): AppRaterParams {
            // A false "enabled" returns DISABLED right away and ignores the counts. For example,
            // {"zapping_count":4} gives enabled true, zappingCount 4 and minimumSessions 5.
            if (!jsonObject.optBoolean("enabled", AppRaterParams.DEFAULT.enabled)) {
                return AppRaterParams.DISABLED
            }

            val zappingCount = jsonObject.optInt("zapping_count", AppRaterParams.DEFAULT.zappingCount)
            val minimumSessions = jsonObject.optInt("from_session", AppRaterParams.DEFAULT.minimumSessions)

            return AppRaterParams(
                    enabled = true,
                    zappingCount = zappingCount,
                    minimumSessions = minimumSessions
            )
        }
    }
}
