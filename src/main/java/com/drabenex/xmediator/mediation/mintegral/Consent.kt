/*
 * Holds the privacy flags read from a mediation parameter map and compares them by value, so
 * parameter holders that embed a Consent compare and hash by these flags. The companion's create
 * builds a new instance on every call and, as a side effect, fills the shared tcfVendorId.
 */
package com.drabenex.xmediator.mediation.mintegral

internal class Consent(
    val doNotSell: Boolean?,
    val childDirected: Boolean?,
    val economicArea: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Consent) return false

        if (doNotSell != other.doNotSell) return false
        if (childDirected != other.childDirected) return false
        if (economicArea != other.economicArea) return false

        return true
    }

    override fun hashCode(): Int {
        var result = doNotSell?.hashCode() ?: 0
        result = 31 * result + (childDirected?.hashCode() ?: 0)
        result = 31 * result + (economicArea?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Consent(doNotSell=$doNotSell, isChildDirected=$childDirected, economicArea=$economicArea)"
    }

    companion object {
        fun create(params: Map<String, Any?>): Consent {
            // tcfVendorId is filled once: after a non-null parse, later maps are not read for it,
            // while a null result lets the next create try again.
            if (tcfVendorId == null) {
                tcfVendorId = parseTcfVendorId(params)
            }

            // A value of the wrong type becomes null through as?, but economicArea accepts any
            // type via toString, so 1 gives "1".
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                childDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            )
        }

        fun parseTcfVendorId(params: Map<String, Any?>): Int? {
            return (params["tcf_vendor_id"] as? String)?.toIntOrNull()
        }

        var tcfVendorId: Int? = null
    }
}
