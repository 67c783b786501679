/*
 * Pushes the stored consent into the Tappx SDK. GDPR consent goes through the privacy manager
 * using the TCF consent state, US privacy goes through the same manager, and COPPA goes through
 * Tappx directly. A null consent field skips its setting, and EEARegion is only logged.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.Consent
import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxPrivacyManager
import com.weldedor.android.xmediator.core.api.ConsentUtils

internal fun applyConsent(
    applicationContext: Context,
    consent: Consent,
    sharedPreferencesProvider: SharedPreferencesProvider
) {
    XMediatorLogger.info(Category.logCategory) { "applyConsent: doNotSell = ${consent.doNotSell} isChildDirected = ${consent.isChildDirected} economicArea = ${consent.EEARegion}" }
    Tappx.getPrivacyManager(applicationContext).apply {
        applyGdprConsent(this)
        applyUsPrivacy(consent.doNotSell, sharedPreferencesProvider)
    }
    applyCoppaCompliance(applicationContext, consent.isChildDirected)
}

@Suppress("FunctionNaming")
private fun TappxPrivacyManager.applyUsPrivacy(
    doNotSell: Boolean?,
    sharedPreferencesProvider: SharedPreferencesProvider
) {
    // Without a stored IAB string, one is built from doNotSell: true gives "1-Y-" and false gives
    // "1-N-". A null doNotSell sets nothing, even when a stored string exists.
    doNotSell?.let { enabled ->
        sharedPreferencesProvider.usPrivacyString?.let { value ->
            setUSPrivacy(value)
        } ?: setUSPrivacy("1-${if (enabled) "Y" else "N"}-")
    }
}

private fun applyCoppaCompliance(context: Context, isChildDirected: Boolean?) {
    isChildDirected?.let {
        Tappx.setCoppaCompliance(context, it)
    }
}

// Check consent of cmp vendorId
private fun applyGdprConsent(privacyManager: TappxPrivacyManager) {
    val builder = StringBuilder()
    builder.append("Consent status of vendorId:")
    // Personal-info consent is granted only when the vendor's TC consent is exactly true, and
    // false or null leave it unchanged.
    Consent.vendorId?.let {
        builder.append(" $it")
        val consentStatus = ConsentUtils.hasTcConsent(it)
        builder.append(" with value: $consentStatus")
        if (consentStatus == true) {
            privacyManager.grantPersonalInfoConsent()
        }
    }
    XMediatorLogger.debug(Category.logCategory) { builder.toString() }
    // The TC string is passed on whenever it is present, independent of the vendor check.
    ConsentUtils.getTcString()?.let {
        privacyManager.setGDPRConsent(it)
    }
}
