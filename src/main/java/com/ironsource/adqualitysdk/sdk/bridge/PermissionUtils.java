package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // The app's granted state of the network-state permission, as the start task keys its checks by it.
    public static String getPermissionState(Context context) {
        return String.valueOf(hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE));
    }
}
