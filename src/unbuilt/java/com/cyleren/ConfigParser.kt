/*
 * Builds a ConnectionCheckConfig from JSON, taking each missing field from a fallback config and
 * returning the fallback whole when the JSON is null or parsing throws.
 */
package com.cyleren

import org.json.JSONException
import org.json.JSONObject

class ConfigParser(val crashReporter: CrashReporter) {
    fun parseConfig(json: JSONObject?, fallbackConfig: ConnectionCheckConfig): ConnectionCheckConfig {
        return if (json == null) {
            fallbackConfig
        } else {
            try {
                ConnectionCheckConfig(
                    checkAfterMs = json.optLong("check_after_ms", fallbackConfig.checkAfterMs),
                    checkDetailedStateConnected = json.optBoolean("check_detailed_state_connected", fallbackConfig.checkDetailedStateConnected),
                    checkResponseCode = json.optBoolean("check_response_code", fallbackConfig.checkResponseCode),
                )
            } catch (e: JSONException) {
                // The error is reported, and the caller still gets a usable config.
                crashReporter.report(e)
                fallbackConfig
            }
        }
    }
}
