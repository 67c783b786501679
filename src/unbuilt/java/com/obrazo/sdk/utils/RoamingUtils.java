/*
 * Gathers four independent roaming signals into one RoamingData. They are the stored service
 * state, the telephony manager's network flag, the active network's info and, from API 34, the
 * stored display info. Each check returns false when its source is missing instead of throwing.
 */
package com.obrazo.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

public final class RoamingUtils {

    private RoamingUtils() {}

    public static RoamingData collectRoamingData(Context context) {
        // The manager may be null, which isNetworkRoaming turns into false.
        TelephonyManager telephonyManager = TrackingHelper.getInstance().getTelephonyManager(context);

        boolean serviceRoaming = isServiceRoaming();
        boolean networkRoaming = isNetworkRoaming(telephonyManager);
        boolean activeNetworkRoaming = isActiveNetworkRoaming(context);
        boolean displayInfoRoaming = isDisplayInfoRoaming();

        return new RoamingData(serviceRoaming, networkRoaming, activeNetworkRoaming, displayInfoRoaming);
    }

    public static boolean isDisplayInfoRoaming() {
        // UPSIDE_DOWN_CAKE is API 34, the level at which TelephonyDisplayInfo.isRoaming is
        // available; older devices report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return false;

        // Reads a value held on TelephonyHelper instead of querying the system; a null value gives
        // false.
        TelephonyDisplayInfo telephonyDisplayInfo = TelephonyHelper.getInstance().telephonyDisplayInfo;

        return telephonyDisplayInfo != null && telephonyDisplayInfo.isRoaming();
    } 

    public static boolean isNetworkRoaming(TelephonyManager telephonyManager) {
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    public static boolean isServiceRoaming() {
        ServiceState serviceState = TelephonyHelper.getInstance().serviceState;

        return serviceState != null && serviceState.getRoaming();
    }

    public static boolean isActiveNetworkRoaming(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        // With no active network, the result is false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isRoaming();
    }
}
