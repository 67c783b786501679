/*
 * Forwards consent to AppLovin's privacy settings and starts the AppLovin SDK with AdMob as the
 * mediation provider, but only in debuggable builds. setUserConsent and setAdditionalConsent write
 * the same has-user-consent flag, so whichever runs last decides its value.
 */
package com.garlano.coreprovider.ads.networks.applovin

import android.content.Context
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

object AppLovinAdNetwork {

    fun setUserConsent(hasUserConsent: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent)
    }

    fun initialize(context: Context) {
        if (DebugBuildUtils.isDebuggable(context)) {
            val appLovinSdkInitializationConfiguration =
                AppLovinSdkInitializationConfiguration.builder(
                    "YOUR_APPLOVIN_SDK_KEY",
                    context
                )
                    .setMediationProvider("admob")
                    .build();

            val sdk = AppLovinSdk.getInstance( context )
            sdk.initialize(appLovinSdkInitializationConfiguration, null);
        }
    }

    fun setAdditionalConsent(additionalConsent: AdditionalConsent) {
        // Consent is true only when the Additional Consent data allows provider "1301"; otherwise
        // the flag is set to false.
        AppLovinPrivacySettings.setHasUserConsent(additionalConsent.allowsProvider("1301"))
    }
}
