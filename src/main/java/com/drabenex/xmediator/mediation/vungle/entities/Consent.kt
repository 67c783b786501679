package com.drabenex.xmediator.mediation.vungle.entities

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {

        /**
         *  Vendor id whose consent is looked up when consent is applied.
         *  Set once, from the first params that carry a parsable "ac_vendor_id".
         */
        var vendorId: Int? = null

        fun fromParams(params: Map<String, Any>): Consent {
            // Once a vendor id has been parsed, later params cannot replace it. While parsing
            // yields null, each call tries again.
            if (vendorId == null) vendorId = parseVendorId(params)

            // A missing key or a non-Boolean value gives null, and null means the setting is left
            // alone.
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            )
        }

        private fun parseVendorId(params: Map<String, Any>) = (params["ac_vendor_id"] as? String)?.toIntOrNull()
    }
}
