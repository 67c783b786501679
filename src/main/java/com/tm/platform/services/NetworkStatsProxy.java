/*
 * Declares detail and summary network-usage queries for a network type, subscriber id and time
 * range; either may throw SecurityException or RemoteException.
 */
package com.tm.platform.services;

import android.app.usage.NetworkStats;
import android.os.RemoteException;

public interface NetworkStatsProxy {

    NetworkStats queryDetails(int network, String subscriberId, long rangeStart, long rangeEnd) throws SecurityException, RemoteException;

    NetworkStats querySummary(int network, String subscriberId, long rangeStart, long rangeEnd) throws SecurityException, RemoteException;

}
