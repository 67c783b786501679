/*
 * Reports whether the device's active network has both listed capabilities. A missing active
 * network yields false, and so does a missing capabilities record.
 */
package com.weldedor.android.xmediator.core.internal;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class ConnectivityChecks {
    // 12 = NET_CAPABILITY_INTERNET, 16 = NET_CAPABILITY_VALIDATED
    public static final boolean hasValidatedInternet(NetworkCapabilities capabilities) {
        return capabilities.hasCapability(12) && capabilities.hasCapability(16);
    }

    /**
     * ConnectivityManager.getActiveNetwork requires API level 23 or higher and the
     * ACCESS_NETWORK_STATE permission.
     */
    public static final boolean isActiveNetworkValidated(ConnectivityManager manager) {
        Network activeNetwork = manager.getActiveNetwork();
        if(activeNetwork == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
        if(capabilities == null) {
            return false;
        }
        return ConnectivityChecks.hasValidatedInternet(capabilities);
    }
}
