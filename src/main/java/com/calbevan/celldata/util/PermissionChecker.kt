package com.calbevan.celldata.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks of the cell-data collectors and the background service.
 */
object PermissionChecker {

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Cell info (getAllCellInfo, requestCellInfoUpdate) needs fine location. */
    fun hasPermission(context: Context): Boolean =
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Active subscriptions need the phone state permission. */
    fun hasSubscriptionPermission(context: Context): Boolean =
        granted(context, Manifest.permission.READ_PHONE_STATE)

    /** The service collects nothing without access to cell info. */
    fun hasRequiredPermissions(context: Context): Boolean = hasPermission(context)

    /** Foreground services need FOREGROUND_SERVICE from API 28. */
    fun hasForegroundPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
            granted(context, Manifest.permission.FOREGROUND_SERVICE)
}
