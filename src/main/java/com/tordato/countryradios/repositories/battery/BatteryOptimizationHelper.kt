/*
 * Checks whether the system's battery optimization still applies to this app and opens the
 * matching settings screen. openBatteryOptimizationSettings opens the per-app exemption request
 * when optimization applies and the general optimization list otherwise. If launching either
 * screen throws, it opens the general list instead.
 */
package com.tordato.countryradios.repositories.battery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

object BatteryOptimizationHelper {

    fun isBatteryOptimized(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return isNotIgnoringBatteryOptimizations(pm, context.packageName)
    }

    fun openBatteryOptimizationSettings(context: Context) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The package-scheme URI names this app for the exemption request dialog.
        val uri = Uri.fromParts("package", context.packageName, null)
        runCatching {
            val intent = if (isNotIgnoringBatteryOptimizations(pm, context.packageName)) {
                createRequestIgnoreOptimizationIntent(uri)
            } else createIgnoreOptimizationSettingsIntent()
            context.startActivity(intent)
        }.onFailure {
            // Fall back to the general battery optimization settings screen
            context.startActivity(createIgnoreOptimizationSettingsIntent())
        }
    }

    /**
     * Negated, so true means the app is still optimized.
     */
    fun isNotIgnoringBatteryOptimizations(pm: PowerManager, packageName: String) =
        !pm.isIgnoringBatteryOptimizations(packageName)

    fun createRequestIgnoreOptimizationIntent(uri: Uri) =
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri)

    fun createIgnoreOptimizationSettingsIntent() =
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
}
