/*
 * Holds the user-info fields the screen shows; noData builds the fallback, with every text field
 * set to "N/D" and both consent values null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class UserInfoUI(
    val ifa: String,
    val xIfa: String,
    val userId: String,
    val consentInformation: ConsentInformation,
    val debugSetting: String
) {
    companion object {
        internal fun noData(): UserInfoUI =
            UserInfoUI(
                "N/D",
                "N/D",
                "N/D",
                ConsentInformation(null, null),
                "N/D"
            )
    }
}
