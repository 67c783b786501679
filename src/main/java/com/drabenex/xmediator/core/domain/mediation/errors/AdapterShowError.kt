/*
 * Defines the two ways showing an adapter's ad can fail, each with a numeric code and name; both
 * cases are data classes whose toString prints their fields instead of the message.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

@Suppress("UndocumentedPublicFunction")
sealed class AdapterShowError(
    val code: Int,
    val message: String
) {
    data class ShowFailed(val adapterCode: Int? = null, val errorName: String? = null) :
        AdapterShowError(1, "ShowFailed") {
        override fun toString(): String {
            return "ShowFailed(adapterCode=$adapterCode, errorName=$errorName)"
        }
    }

    data class Blocked(val reason: String) : AdapterShowError(2, "Blocked") {
        override fun toString(): String {
            return "Blocked(reason=$reason)"
        }
    }
}
