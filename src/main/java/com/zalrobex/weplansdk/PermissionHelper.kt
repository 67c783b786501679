/*
 * Checks location permissions through ContextCompat and reads the app's target SDK from its
 * ApplicationInfo.
 */
package com.zalrobex.weplansdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Location permissions the SDK needs: primary = fine, secondary = coarse, plus background location. */
object PermissionHelper {

    fun getChecker(context: Context): Checker = Checker(context)

    /**
     * Returns the target SDK declared by the app, not the API level of the device.
     */
    fun getTargetSdkVersion(context: Context): Int = context.applicationInfo.targetSdkVersion

    /**
     * Holds the context it was built with. Each check queries again, so a permission granted later
     * is seen.
     */
    class Checker(private val context: Context) {
        private fun granted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        fun hasPrimaryPermission(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION)

        fun hasSecondaryPermission(): Boolean = granted(Manifest.permission.ACCESS_COARSE_LOCATION)

        fun hasBackgroundLocation(): Boolean = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        /**
         * Either fine or coarse location is enough. Background location is not part of this
         * requirement.
         */
        fun hasRequiredPermissions(): Boolean = hasPrimaryPermission() || hasSecondaryPermission()
    }
}
