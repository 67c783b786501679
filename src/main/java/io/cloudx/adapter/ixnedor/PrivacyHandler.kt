/*
 * Forwards the host's manual privacy choices to the Ixnedor SDK. A consent value goes to
 * setUserConsent with the current time. A do-not-sell value is written as the boolean "medCCPA"
 * through the SDK's extras editor.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep

import com.ixnedor.sdk.adsbase.IxnedorSDK

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

@Keep
internal object PrivacyHandler : CloudXAdapterPrivacyHandler() {

  override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
    val context = params.context
    val settings = params.settings
    val logger = params.logger

    logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")

    // A null setting means the host made no manual choice, and the SDK is left unchanged.
    settings.manualHasUserConsent?.let { hasUserConsent ->
      try {
        IxnedorSDK.setUserConsent(context, "pas", System.currentTimeMillis(), hasUserConsent)
        logger.d("Ixnedor GDPR consent set: $hasUserConsent")
      } catch (e: Exception) {
        logger.e("Failed to set Ixnedor GDPR consent: ${e.message}")
      }
    }

    settings.manualIsDoNotSell?.let { isDoNotSell ->
      try {
        IxnedorSDK.getExtras(
          context,
        ).edit()
          .putBoolean("medCCPA", isDoNotSell)
          .apply()
        logger.d("Ixnedor CCPA medCCPA set: $isDoNotSell")
      } catch (e: Exception) {
        logger.e("Failed to set Ixnedor CCPA status: ${e.message}")
      }
    }
  }
}
