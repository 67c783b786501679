/*
 * Holds the five display strings of the app info screen; noData gives the placeholder shown before
 * real values arrive, with every text "N/D" and no Unity package version.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

internal data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val unityPackageVersion: String?,
) {
    companion object {
        internal fun noData() =
            AppInfoUI(
                appKey = "N/D",
                sdkVersion = "N/D",
                bundleId = "N/D",
                appVersion = "N/D",
                unityPackageVersion = null,
            )
    }
}
