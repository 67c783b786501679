/*
 * Turns an adapter parameter map into a Consent value and, on the first successful parse, caches a
 * vendor id in the companion so Consent.vendorId can be read later without the map.
 */
package com.drabenex.xmediator.mediation.pangle.entities

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {

        var vendorId : Int? = null

        @Suppress("UNCHECKED_CAST")
        fun parse(params: Map<String, Any?>): Consent {
            // Parsed only once and kept for later AC consent lookups
            if (vendorId == null){
                vendorId = parseVendorId(params)
            }

            val doNotSell = (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)
            val isChildDirected = (params["com_weldedor_xmediator_is_child_directed"] as? Boolean)
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()

            return Consent(
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicArea
            )
        }

        private fun parseVendorId(params: Map<String, Any?>) : Int?{
            // An Int value gives null here; only a numeric String yields an id.
            return (params["ac_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
