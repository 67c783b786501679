/*
 * Fixed partner settings exposed as getters; the default notification resolves to Background.
 */
package com.zalrobex.sdk.profile

object SdkPartnerProfile {

    val defaultNotification: PartnerNotification get() = PartnerNotification.get("background")

    fun isCountryIsoListEnabled(): Boolean = false

    /**
     * Splitting an empty string yields a one-element list, not an empty one.
     */
    val limitedCountryIsoList: List<String> get() = "".split(",")

    val isAnonymousLocalModeEnabled: Boolean get() = false

    val profileName: String get() = "partnersExampleApp"

}
