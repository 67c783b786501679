/*
 * Supplies received and transmitted byte counts, which WifiTracker subtracts into per-connection
 * deltas.
 */
package com.tm.wifi;

public interface TrafficSource {
    long getRxBytes();

    long getTxBytes();
}
