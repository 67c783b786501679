/*
 * Holds a Gson-serializable snapshot of the user info screen model. The JSON keys are fixed by
 * @SerializedName, so renaming properties does not change the output. Both classes are created
 * only through their companion from functions, since their constructors are private.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI

internal class ShareUserInfo private constructor(
    @SerializedName("xifa") val xifa: String?,
    @SerializedName("userId") val userId: String?,
    @SerializedName("idfa") val idfa: String?,
    @SerializedName("consentInfomation") val consentInfomation: ConsentShareInfo?,
    @SerializedName("debugSetting") val debugSetting: String?,
) {
    companion object {
        /**
         * The screen model's ifa is written under the idfa key and xIfa under xifa, and consent
         * passes through ConsentShareInfo.from, which may return null.
         */
        fun from(userInfo: UserInfoUI) =
            ShareUserInfo(
                xifa = userInfo.xIfa,
                idfa = userInfo.ifa,
                userId = userInfo.userId,
                consentInfomation =
                    ConsentShareInfo.from(
                        userInfo.consentInformation,
                    ),
                debugSetting = userInfo.debugSetting,
            )
    }

    class ConsentShareInfo private constructor(
        @SerializedName("hasUserConsent") val hasUserConsent: Boolean?,
        @SerializedName("doNotSell") val doNotSell: Boolean?,
        @SerializedName("isChildDirected") val isChildDirected: Boolean?,
    ) {
        companion object {
            /**
             * Returns null when all three consent flags are null, so consentInfomation is absent
             * rather than an object of three nulls. If any one flag is set, all three are copied
             * as they are, nulls included.
             */
            fun from(consentInformation: ConsentInformation) =
                if (consentInformation.hasUserConsent == null &&
                    consentInformation.doNotSell == null &&
                    consentInformation.isChildDirected == null
                ) {
                    null
                } else {
                    ConsentShareInfo(
                        hasUserConsent = consentInformation.hasUserConsent,
                        doNotSell = consentInformation.doNotSell,
                        isChildDirected = consentInformation.isChildDirected,
                    )
                }
        }
    }
}
