/*
 * Turns the loosely typed adapter parameter map into a MibeFenInitParams, wrapped in an Either
 * that holds an InvalidConfiguration error only when api_key is missing. Each value is read
 * through toString, so a boolean is true only for the text "true" in any letter case, and any
 * other text counts as false. Id lists come from comma-separated text. The mute setting is looked
 * up in the user custom properties first, then in the top-level map.
 */
package com.weldedor.xmediator.tools.mibefen.initialization

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.getLogTag

data class MibeFenInitParams(
    val apiKey: String,
    val test: Boolean,
    val checkReloadFlag: Boolean,
    val muteAds: Boolean?,
    val ignoreHouseCampaignCreativeIds: Set<String>?,
    val targetedNetworksIds: Set<Int>?
) {
    companion object {
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, MibeFenInitParams> {
            XMediatorLogger.debug(Category.getLogTag()) { "createFrom: $params" }
            val apiKey = params["api_key"]?.toString() ?: return AdapterLoadError.InvalidConfiguration.error()
            val test = params["test"]?.toString()?.toBoolean() ?: false
            // The key names a disabled flag, so it is inverted at construction: absent or "false"
            // gives checkReloadFlag = true.
            val reloadFlagDisabled = params["check_reload_flag_disabled"]?.toString()?.toBoolean() ?: false
            val userCustomProperties = getUserCustomProperties(params)
            val ignoreHouseCampaignCreativeIds = parseIgnoreCreativeIds(params)
            // Each piece is trimmed before toInt, so "3, 7, 3" gives {3, 7}; an absent key gives
            // null rather than an empty set.
            val targetedNetworksIds = params["targeted_networks_ids"]?.toString()
                ?.split(",")
                ?.map { value -> value.trim().toInt() }
                ?.toSet()
            val adapterMuteAds = userCustomProperties["adapter_mute_ads"]?.toString()?.toBoolean()
                ?: params["adapter_mute_ads"]?.toString()?.toBoolean()

            return MibeFenInitParams(
                apiKey = apiKey,
                test = test,
                checkReloadFlag = !reloadFlagDisabled,
                muteAds = adapterMuteAds,
                ignoreHouseCampaignCreativeIds = ignoreHouseCampaignCreativeIds,
                targetedNetworksIds = targetedNetworksIds
            ).success()
        }

        /**
         * The disabled key counts as soon as it is present, even with a null value, and then this
         * returns an empty map; so does a user properties value that is not a Map.
         */
        fun getUserCustomProperties(params: Map<String, Any?>): Map<String, Any?> = params.takeUnless { params.containsKey("adapter_mibefen_user_custom_properties_disabled") }
            ?.get("adapter_user_custom_properties") as? Map<String, Any?> ?: mapOf()

        fun parseIgnoreCreativeIds(params: Map<String, Any?>) = params["ignore_house_campaign_creative_ids"]?.toString()?.split(",")?.map { it.trim() }?.toSet()
    }
}
