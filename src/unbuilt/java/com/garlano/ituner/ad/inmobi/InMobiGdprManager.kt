/*
 * Passes the user's GDPR consent to the InMobi SDK as a JSON object. init keeps the application
 * context and sends the stored consent; the two update methods send an explicit accept or reject.
 * Each send also marks the user as inside or outside the EEA, treated as inside until init stores
 * a context.
 */
package com.garlano.ituner.ad.inmobi

import android.content.Context
import android.util.Log
import com.garlano.ituner.ad.AdConsentUtils
import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject

object InMobiGdprManager {

    private var applicationContext: Context? = null

    private fun isInGdprRegion(): Boolean {
        val context = applicationContext ?: return true
        return AdConsentUtils.userInsideEea(context)
    }

    private fun updateSdkConsent(consentAccepted: Boolean) {
        val consentObject = JSONObject()
        try {
            // For example, consent accepted outside the EEA sends gdpr_consent_available true and
            // gdpr "0".
            if (consentAccepted) consentObject.put("gdpr_consent_available", true)
            else consentObject.put("gdpr_consent_available", false)

            consentObject.put("gdpr", if (isInGdprRegion()) "1" else "0")
        } catch (e: JSONException) {
            Log.e(TAG, "Error while changing consent", e)
        }
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    fun init(context: Context) {
        // Only the first context passed in is kept.
        if (applicationContext == null) applicationContext = context.applicationContext
        updateSdkConsent(AdConsentUtils.hasUserConsented())
    }

    fun updateConsentAccepted() {
        updateSdkConsent(true)
    }

    fun updateConsentRejected() {
        updateSdkConsent(false)
    }
}
