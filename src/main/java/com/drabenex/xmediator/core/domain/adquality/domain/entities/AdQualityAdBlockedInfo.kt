/*
 * Pairs a reason string with an optional extras map; Java callers may omit extras.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities

class AdQualityAdBlockedInfo @JvmOverloads constructor(val reason: String, val extras: Map<String, Any>? = null) {
    override fun toString(): String =
        "AdQualityAdBlockedInfo(reason=$reason, extras=$extras)"
}
