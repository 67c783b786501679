/*
 * Holds the user's privacy choices, each nullable so an unknown setting stays distinct from false,
 * and builds them from a loosely typed parameter map.
 */
package com.drabenex.xmediator.mediation.stack.entities

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        /**
         * Flags must already be Boolean values, so the string "true" fails the safe cast and
         * yields null; economicArea accepts any non-null value through toString.
         */
        fun fromParams(params: Map<String, Any?>): Consent {
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            return Consent(
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicArea,
            )
        }
    }
}
