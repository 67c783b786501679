/*
 * Lists the permissions the app declares that are currently granted, reading them from the app's
 * own package info. If the package lookup fails by name, the result is a single "UNKNOWN" entry.
 */
package sdk.network

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

internal object PermissionsReader {
    private lateinit var context: Context
    private lateinit var packageManager: PackageManager
    private lateinit var packageName: String

    fun getRequestedPermissions(): ArrayList<String> {
        val permissions = ArrayList<String>()
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS
            )
            val declaredArray = info.requestedPermissions
            val flagsArray = info.requestedPermissionsFlags

            if (declaredArray != null && flagsArray != null) {
                // requestedPermissions and requestedPermissionsFlags are parallel arrays, so index
                // i pairs a name with its grant bits. If either array is null, the list stays
                // empty.
                for (i in declaredArray.indices) {
                    //  Only include granted permissions
                    if ((flagsArray[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                        permissions.add(declaredArray[i])
                    }
                }
            }
        } catch (_: PackageManager.NameNotFoundException) {
            permissions.add("UNKNOWN")
        }
        return permissions
    }
}
