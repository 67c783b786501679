/*
 * Reads the requested permissions from the package info and splits them by grant state, using each
 * permission's request flags. Any failure to get the package info or either array gives an empty
 * list instead of an exception.
 */
package com.ixdatra.managers

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.ixdatra.extensions.getPackageInfo

@Keep
object PermissionManager {
    /**
     * Passes no filter, so membership is checked against every requested permission, granted or
     * not.
     */
    fun contains(
        context: Context,
        name: String,
    ): Boolean = get(context).contains(name)

    /**
     * A permission is denied when the REQUESTED_PERMISSION_GRANTED bit is clear in its flags.
     */
    fun denied(context: Context): List<String> = get(context) { _, flags -> (flags and PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0 }

    @SuppressLint("InlinedApi")
    @Suppress("DEPRECATION")
    fun get(
        context: Context,
        filter: ((String, Int) -> Boolean)? = null,
    ): List<String> =
        runCatching {
            val packageInfo = requireNotNull(context.getPackageInfo(PackageManager.GET_PERMISSIONS))
            val requestedPermissions = requireNotNull(packageInfo.requestedPermissions)
            val requestedPermissionsFlags = requireNotNull(packageInfo.requestedPermissionsFlags)
            if (filter == null) {
                requestedPermissions.toList()
            } else {
                // Names and flags are parallel arrays, so each permission's flags sit at the same
                // index as its name.
                requestedPermissions
                    .filterIndexedTo(mutableListOf()) { index, permission ->
                        filter.invoke(permission, requestedPermissionsFlags[index])
                    }
            }
        }.getOrElse { emptyList() }

    /**
     * A permission is granted when the REQUESTED_PERMISSION_GRANTED bit is set, which is exactly
     * the complement of denied.
     */
    fun granted(context: Context): List<String> = get(context) { _, flags -> (flags and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0 }
}
