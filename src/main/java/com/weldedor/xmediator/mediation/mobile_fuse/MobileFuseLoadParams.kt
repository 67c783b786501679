/*
 * Turns the raw mediation parameter map into a typed load request for one MobileFuse ad, bundling
 * placement, test flag, consent flags and optional bid signal data.
 */
package com.weldedor.xmediator.mediation.mobile_fuse

import com.weldedor.xmediator.mediation.mobile_fuse.internal.Consent

internal data class MobileFuseLoadParams(
    val placementId: String,
    val isTest: Boolean,
    val consent: Consent,
    val signaldata: String?,
) {
    companion object LoadParamsParser {
        /**
         * Returns null only when placement_id is missing, not a String, or blank, through the
         * early return inside the constructor call; other keys fall back to null or false, so a
         * map holding only placement_id "p1" yields isTest false and all consent fields null.
         */
        fun fromParams(params: Map<String, Any?>): MobileFuseLoadParams? =
            with(params) {
                MobileFuseLoadParams(
                    placementId = (this["placement_id"] as? String)?.takeIf { it.isNotBlank() } ?: return null,
                    isTest = (this["test"]?.toString()?.toBoolean() ?: false),
                    consent =
                        Consent(
                            hasUserConsent = this["com_drabenex_xmediator_has_user_consent"] as? Boolean,
                            doNotSell = this["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                            isChildDirected = this["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                            economicArea = this["com_drabenex_xmediator_economic_area"]?.toString(),
                            reset = this["reset_consent"] as? Boolean,
                        ),
                    signaldata = this["signaldata"] as? String,
                )
            }
    }
}
