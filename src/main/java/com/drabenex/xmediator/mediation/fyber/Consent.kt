/*
 * Builds a Consent from a loosely typed params map, keeping each flag only when its value is
 * really a Boolean and leaving it null otherwise. The companion also holds one TCF vendor id
 * shared by the whole process, which fromParams fills from the first params that yield a parseable
 * value.
 */
package com.drabenex.xmediator.mediation.fyber

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {
        private var vendorId: Int? = null
        fun getTcfVendorId(): Int? = vendorId

        fun setTcfVendorId(vendorId: Int?) {
            Companion.vendorId = vendorId
        }

        fun fromParams(params: Map<String, Any?>): Consent {
            // The vendor id is only read from the params while none is stored yet
            if (getTcfVendorId() == null) {
                setTcfVendorId(parseTcfVendorId(params))
            }

            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            return Consent(doNotSell, isChildDirected)
        }

        private fun parseTcfVendorId(params: Map<String, Any?>): Int? {
            // The id must arrive as a numeric string such as "42". An Int value or non-numeric
            // text gives null, so a later call can still set it.
            return (params["tcf_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
