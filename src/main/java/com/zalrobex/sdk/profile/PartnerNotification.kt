/*
 * Maps notification-mode strings to enum constants; any unrecognized string resolves to None.
 */
package com.zalrobex.sdk.profile

enum class PartnerNotification(
        val serialization: String
) {
    None("none"),
    Start("start"),
    Background("background"),
    Coverage("coverage"),
    Throughput("throughput"),

    ;

    companion object {
        /**
         * Scans the constants in order; the first exact, case-sensitive match wins.
         */
        fun get(value: String): PartnerNotification = values()
                .firstOrNull { it.serialization == value } ?: None
    }
}
