/*
 * Builds a consent snapshot from a loose parameter map. Each field stays null when its key is
 * absent or holds a value of the wrong type, so callers can tell "not given" apart from an
 * explicit false.
 */
package com.drabenex.xmediator.mediation.moloco.entities

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        fun fromParams(params: Map<String, Any>): Consent {
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            // Unlike the Boolean fields, any non-null value is accepted here and turned into text
            // with toString, so a number such as 1 becomes "1".
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()

            return Consent(
                hasUserConsent,
                doNotSell,
                isChildDirected,
                economicArea
            )
        }
    }
}
