/*
 * Turns a JSON string with integer popup_location and show_at_session fields into a
 * NearMePopupRemoteConfig.
 */
package com.tordato.countryradios.remoteconfig.nearme

import org.json.JSONObject

object NearMePopupConfigParser {
    fun parse(json: String): NearMePopupRemoteConfig {
        val jsonObject = JSONObject(json)
        val locValue = jsonObject.getInt("popup_location")
        val showAtSession = jsonObject.getInt("show_at_session")
        // Throws NoSuchElementException when no location has this value.
        val loc = NearMePopupLocation.values().first { it.value == locValue }
        return NearMePopupRemoteConfig(loc, showAtSession)
    }
}
