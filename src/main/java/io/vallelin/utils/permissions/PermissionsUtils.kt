/*
 * Answers runtime permission questions for a Context by reducing each check to
 * checkSelfPermission, then combining the results. Location counts as granted when either the
 * coarse or the fine permission is held. Bluetooth needs both BLUETOOTH and BLUETOOTH_ADMIN, and
 * the combined check requires both groups.
 */
@file:JvmName("PermissionsUtils")

package io.vallelin.utils.permissions

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build

fun hasLocationPermission(context: Context) = permissionGranted(context, ACCESS_COARSE_LOCATION)
    || permissionGranted(context, ACCESS_FINE_LOCATION)

fun locationPermissionNotGranted(context: Context) = !hasLocationPermission(context)

fun hasAllBluetoothPermissions(context: Context) = allOfGranted(context, BLUETOOTH_ADMIN, BLUETOOTH)

fun hasBtAndLocPermissions(context: Context) = hasAllBluetoothPermissions(context) &&
        hasLocationPermission(context)

fun doesNotHaveAllBtAndLocPermissions(context: Context) = !hasBtAndLocPermissions(context)

fun permissionNotGranted(context: Context, permission: String) = !permissionGranted(context, permission)

fun permissionGranted(context: Context, permission: String) = checkSelfPermission(context, permission) == PERMISSION_GRANTED

/**
 * With no permissions passed, any returns false, while allOfGranted below returns true because all
 * on an empty array is vacuously true.
 */
fun anyOfGranted(context: Context, vararg permissions: String) = permissions.any { permission -> permissionGranted(context, permission) }

fun allOfGranted(context: Context, vararg permissions: String) = permissions.all { permission -> permissionGranted(context, permission) }

fun isApi23AndAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

/**
 * On API 23 and above the Context's own check is used; below that the PackageManager is asked
 * about this package by name.
 */
fun checkSelfPermission(context: Context, permission: String): Int {
    return if (isApi23AndAbove()) {
        context.checkSelfPermission(permission)
    } else {
        context.packageManager.checkPermission(permission, context.packageName)
    }
}
