/*
 * Exposes the PACKAGE_USAGE_STATS check as a () -> Boolean function object: invoking it returns
 * true only when that permission is granted for the context.
 */
package com.pelmelix.m2sdk.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal class UsageStatsPermissionCheck(private val context: Context) : () -> Boolean {
    override operator fun invoke(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.PACKAGE_USAGE_STATS
        ) == PackageManager.PERMISSION_GRANTED
    }
}
