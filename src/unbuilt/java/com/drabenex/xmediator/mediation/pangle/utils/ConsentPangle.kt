/*
 * Pushes consent to the Pangle SDK through PAGConfig and reads the cached vendor consent.
 * syncAcConsent depends on Consent.parse having already stored a vendor id.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.Consent
import com.weldedor.android.xmediator.core.api.ConsentUtils

internal object ConsentPangle {

    fun syncAcConsent(): Boolean? {
        var hasConsent : Boolean? = null
        val message =
            StringBuilder("Setting setHasUserConsent of vendorId:")
        val vendorId = Consent.vendorId
        // Without a cached id, nothing is queried, null is returned and the log line ends right
        // after "vendorId:".
        if (vendorId != null){
            message.append(" $vendorId")
            hasConsent = ConsentUtils.hasAcConsent(vendorId)
            message.append(" with value: $hasConsent")
        }

        val msg: String = message.toString()
        // The same message goes to both categories, so it shows up in both the general and the
        // bidding logs.
        XMediatorLogger.debug(Category.pangleCategory) { msg }
        XMediatorLogger.debug(Category.pangleBiddingCategory) { msg }

        return hasConsent
    }

    fun toPangleConsent(doNotSell: Boolean): Int = if (doNotSell) {
        0
    } else {
        1
    }

    fun applyDoNotSell(consent: Boolean?) {
        // A null flag leaves the SDK setting unchanged.
        if (consent == null) return
        PAGConfig.setPAConsent(toPangleConsent(consent))
    }

    fun applyConsent(consent: Consent) {
        applyDoNotSell(consent.doNotSell)
    }
}
