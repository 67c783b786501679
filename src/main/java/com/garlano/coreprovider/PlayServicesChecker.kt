/*
 * Returns the Google Play Services availability result code for a context, callable statically
 * from Java.
 */
package com.garlano.coreprovider

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

internal object PlayServicesChecker {
    @JvmStatic
    fun getPlayServicesStatus(context: Context): Int {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
    }
}
