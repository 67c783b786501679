/*
 * Implements AdsSdkInitializer: it sets the test devices, initializes the Mobile Ads SDK with the
 * application context, then mutes ads.
 */
package com.garlano.coreprovider.ads

import android.content.Context
import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.android.gms.ads.MobileAds

object DefaultAdsSdkInitializer : AdsSdkInitializer {

    override fun initSdks(applicationContext: Context) {
        // Builds from the current configuration, so the other request settings are kept.
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(AdMobTestDevices.testDevices)
                .build()
        )
        MobileAds.initialize(applicationContext)
        MobileAds.setAppVolume(0f)
    }
}
