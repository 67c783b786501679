/*
 * Opens the Google Mobile Ads ad inspector after adding the listed devices as test devices to the
 * global request configuration, then tells the caller when the inspector closes.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.MobileAds

fun openAdInspector(context: Context, adInspectorClosedCallback: Runnable) {
    val requestConfiguration = MobileAds.getRequestConfiguration()
    // The emulator and the current device are registered as test devices
    val testDeviceIds = listOf(
        "B3EEABB8EE11C2BE770B684D95219ECB",
        DeviceInformation(context).deviceId
    )
    val configuration = requestConfiguration.toBuilder()
        .setTestDeviceIds(testDeviceIds)
        .build()
    MobileAds.setRequestConfiguration(configuration)
    MobileAds.openAdInspector(context) { error ->
        error?.message
        // Runs whether or not the inspector reported an error.
        adInspectorClosedCallback.run()
    }
}
