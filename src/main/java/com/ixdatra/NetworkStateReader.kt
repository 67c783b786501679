package com.ixdatra

import android.Manifest
import android.content.Context
import com.ixdatra.extensions.hasPermission
import com.ixdatra.managers.PermissionManager

/** The location permissions the app holds, and whether it asks for location at all. */
internal class NetworkStateReader(private val context: Context) {
    fun hasBackgroundLocation(): Boolean = context.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    fun hasCoarseLocation(): Boolean = context.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasGpsLocation(): Boolean = context.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasRequestLocation(): Boolean =
        PermissionManager.contains(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            PermissionManager.contains(context, Manifest.permission.ACCESS_COARSE_LOCATION)
}
