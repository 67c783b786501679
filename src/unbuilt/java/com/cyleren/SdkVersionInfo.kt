/*
 * Records the device's Android API level once, at construction, and derives one flag per release
 * from Android 6 to 15, each true when the level is that release's code or higher.
 */
package com.cyleren

import android.os.Build

internal class SdkVersionInfo {
    val sdkInt: Int = Build.VERSION.SDK_INT
    val extensionVersion: Int? =
        if (Build.VERSION.SDK_INT >= 36) {
            SdkVersionHelper.extensionVersion()
        } else {
            null
        }

    val isAndroid6OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.M
    val isAndroid7OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.N
    val isAndroid8OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.O
    val isAndroid9OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.P
    val isAndroid10OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.Q
    val isAndroid11OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.R
    val isAndroid12OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.S
    val isAndroid13OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.TIRAMISU
    val isAndroid14OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    val isAndroid15OrNewer: Boolean = sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM
    val isSupported: Boolean = true
}
