/*
 * Tells whether this app process holds a location permission by checking its own pid and uid
 * against the application context. Either coarse or fine access counts.
 */
package com.zalrobex.utils.location.repository.datasource

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

internal class ContextPermissionChecker(private val context: Context) : ClientPermissionChecker {

    private fun hasFusedLocationPermission(): Boolean {
        return isPermissionGranted(context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun hasNetworkLocationPermission(): Boolean {
        return isPermissionGranted(context.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * A null permission throws IllegalArgumentException instead of returning false.
     */
    private fun isPermissionGranted(context: Context, permission: String?): Boolean {
        return permission?.let {
            val pid = Process.myPid()
            val uid = Process.myUid()
            context.checkPermission(it, pid, uid) == PackageManager.PERMISSION_GRANTED
        } ?: throw IllegalArgumentException("permission is null")
    }


    /**
     * Coarse is checked first, and fine is checked only when coarse is denied.
     */
    override fun hasLocationPermission() = hasNetworkLocationPermission() || hasFusedLocationPermission()

}
