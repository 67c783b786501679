/*
 * Builds a consent snapshot from a loosely typed parameter map, keeping each flag only when its
 * value has the expected type and null otherwise. As a side effect, it caches a vendor id in
 * companion state that every caller shares.
 */
package com.drabenex.xmediator.mediation.unity

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        fun fromParams(params: Map<String, Any?>): Consent {
            // The vendor id is only read once and kept for later calls
            if (acVendorId == null) {
                acVendorId = parseAcVendorId(params)
            }
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                economicArea = params["com_drabenex_xmediator_economic_area"]?.toString(),
            )
        }

        private fun parseAcVendorId(params: Map<String, Any?>) =
            (params["ac_vendor_id"] as? String)?.toIntOrNull()

        /**
         * Stays null while no usable id has been given, and is parsed again on each later
         * fromParams call until one is.
         */
        var acVendorId: Int? = null
    }
}
