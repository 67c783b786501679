/*
 * Reads SDK settings from the app manifest's meta-data once, during construction, into mutable
 * fields. applicationId stays null and the flags keep their defaults (consent on, audience flags
 * null) when a key is absent or there is no meta-data. The same holds when the lookup throws,
 * which is only logged.
 */
package com.ixnedor.sdk.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

class AppMetadata(applicationContext: Context) {
    var applicationId: String? = null
    var consentEnabled = true
    /**
     * null means the manifest gave no value, which is distinct from an explicit false;
     * childDirected follows the same rule.
     */
    var mixedAudience: Boolean? = null
    var childDirected: Boolean? = null

    init {
        //note: if the manifest has no meta-data, this code fails silently and leaves applicationId as null
        val packageManager = applicationContext.packageManager
        if (packageManager != null) {
            try {
                // API 33 and up use the ApplicationInfoFlags overload, and older versions use the
                // int-flag overload.
                val appInfo: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
                } else {
                    packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
                }

                if (appInfo.metaData != null) {
                    // A value of any type is accepted and turned into text with toString.
                    applicationId = appInfo.metaData["com.ixnedor.sdk.APPLICATION_ID"]?.toString()
                    // The containsKey check keeps the default when the key is missing, because
                    // getBoolean would return false there.
                    if (appInfo.metaData.containsKey("com.ixnedor.sdk.CONSENT_ENABLED")) {
                        consentEnabled = appInfo.metaData.getBoolean("com.ixnedor.sdk.CONSENT_ENABLED")
                    }
                    if (appInfo.metaData.containsKey("com.ixnedor.sdk.MIXED_AUDIENCE")) {
                        mixedAudience = appInfo.metaData.getBoolean("com.ixnedor.sdk.MIXED_AUDIENCE")
                    }
                    if (appInfo.metaData.containsKey("com.ixnedor.sdk.CHILD_DIRECTED")) {
                        childDirected = appInfo.metaData.getBoolean("com.ixnedor.sdk.CHILD_DIRECTED")
                    }
                }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
        }
    }
}
