/*
 * Declares connectivity lookups for per-network capabilities, info and link properties, the active
 * network and its info, metering, default-network callback registration, restrict-background
 * status and a reflection helper.
 */
package com.tm.platform.services;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.tm.device2.ConnectivityAccess.RestrictBackgroundStatus;
import com.tm.db.ReflectionHelper2;

public interface ConnectivityProxy {

    NetworkCapabilities getNetworkCapabilities2(Network network);
    NetworkInfo getNetworkInfo2(Network network);
    Network getActiveNetwork2();
    Network[] getAllNetworks2();

    LinkProperties getLinkProperties2(Network network);

    NetworkInfo getActiveNetworkInfo();

    boolean isActiveNetworkMetered();

    /**
     * Pair each registration with unregisterNetworkCallback2 using the same callback object, so
     * the callback can be released.
     */
    void registerDefaultNetworkCallback2(ConnectivityManager.NetworkCallback networkCallback);
    void unregisterNetworkCallback2(ConnectivityManager.NetworkCallback networkCallback);

    ReflectionHelper2 getReflectiveAccess();

    @Deprecated
    int getNetworkType();

    RestrictBackgroundStatus getRestrictBackgroundStatus();
}
