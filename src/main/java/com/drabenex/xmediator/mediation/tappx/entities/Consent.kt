/*
 * Builds a Consent from a loosely typed parameter map, using safe casts so a missing or wrongly
 * typed flag becomes null instead of throwing, and caches a vendor id in the companion.
 */
package com.drabenex.xmediator.mediation.tappx.entities

internal data class Consent(val doNotSell: Boolean?, val isChildDirected: Boolean?, val economicArea: String?) {

    companion object {
        // Parsed once from the first params that are seen, then kept for the process lifetime
        var vendorId: Int? = null

        fun fromParams(params: Map<String, Any?>): Consent {
            // A null parse result leaves vendorId unset, so each later call parses again until one
            // map yields a number.
            if (vendorId == null) {
                vendorId = parseVendorId(params)
            }

            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()

            return Consent(
                doNotSell,
                isChildDirected,
                economicArea,
            )
        }

        private fun parseVendorId(params: Map<String, Any?>): Int? {
            return (params["tcf_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
