/*
 * Builds a speed test config from JSON, taking each field from the object when it is present and
 * from the fallback config otherwise.
 */
package com.cyleren

import org.json.JSONException
import org.json.JSONObject

class SpeedTestConfigParser(val crashReporter: CrashReporter) {
    fun parseConfig(
        jsonObject: JSONObject?,
        fallbackConfig: SpeedTestConfig2
    ): SpeedTestConfig2 {
        // A null object returns the fallback unchanged.
        if (jsonObject == null) {
            return fallbackConfig
        }
        // A JSONException is reported to the crash reporter and makes the whole result fall back,
        // even if some fields had already parsed.
        return try {
            SpeedTestConfig2(
                checkSpeedForMs = jsonObject.getLongOrNull("check_speed_for_ms")
                    ?: fallbackConfig.checkSpeedForMs,
                downloadSpeedThresholdKilobytesPerSecond =
                    jsonObject.getLongOrNull("download_speed_threshold_kilobytes_per_second")
                        ?: fallbackConfig.downloadSpeedThresholdKilobytesPerSecond,
                uploadSpeedThresholdKilobytesPerSecond =
                    jsonObject.getLongOrNull("upload_speed_threshold_kilobytes_per_second")
                        ?: fallbackConfig.uploadSpeedThresholdKilobytesPerSecond,
            )
        } catch (e: JSONException) {
            crashReporter.reportException(e)
            fallbackConfig
        }
    }
}
