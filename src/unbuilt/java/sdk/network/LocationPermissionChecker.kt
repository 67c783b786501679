/*
 * Reports the strongest location permission held. Fine is checked first, so a context with both
 * yields FINE; COARSE comes only when fine is denied, and NONE when neither is granted.
 */
package sdk.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

abstract class LocationPermissionChecker {
    companion object{
       fun getLocationPermission(context: Context): LocationPermission {
           val granted = PackageManager.PERMISSION_GRANTED
            return when {
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == granted ->
                    LocationPermission.FINE
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == granted ->
                    LocationPermission.COARSE
                else ->
                    LocationPermission.NONE
            }
        }
    }
}
