/*
 * Parses MibeFen settings from a JSON string into an immutable value. Missing or unreadable flags
 * fall back to the fields of default. fromJson returns null instead of throwing when the text is
 * not a valid JSON object.
 */
package com.garlano.coreprovider.ads.mibefen

import org.json.JSONObject

internal data class MibeFenParams(
    val muteSound: Boolean,
    val checkBanners: Boolean,
    val checkMrecBanners: Boolean,
    val interstitialSecondsLimit: Int?,
) {
    companion object {
        fun fromJson(json: String): MibeFenParams? {
            return runCatching {
                fromJsonObject(JSONObject(json))
            }.getOrNull()
        }

        private fun fromJsonObject(jsonObject: JSONObject): MibeFenParams {
            return MibeFenParams(
                muteSound = jsonObject.optBoolean("mute_sound", default.muteSound),
                checkBanners = jsonObject.optBoolean("check_banners", default.checkBanners),
                checkMrecBanners = jsonObject.optBoolean("check_mrec_banners", default.checkMrecBanners),
                interstitialSecondsLimit = jsonObject.optInt("interstitial_seconds", -1).takeIf { it >= 0 }
            )
        }

        val default = MibeFenParams(
            muteSound = true,
            checkBanners = false,
            checkMrecBanners = false,
            interstitialSecondsLimit = 15,
        )
    }
}
