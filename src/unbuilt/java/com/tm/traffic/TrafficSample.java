package com.tm.traffic;

import com.tm.cell.CellBase;

import java.util.HashMap;

/**
 * This class describes one collected sample of traffic. It contains timestamp, rx, tx bytes
 */
final class TrafficSample {
    long             timestamp;
    long             rxBytes;
    long             txBytes;
    /**
     * Stays null in samples from takeSample, so appendCellInfos skips them.
     */
    CharSequence     cellInfo;
    boolean          roaming;
    /**
     * Non-null defaults let every sample pass the connection and operator check in
     * appendNetworkSamples.
     */
    CellBase         connection  = new CellBase();
    boolean          dataEnabled = false;

    int              signal      = 0;
    String           operator    = "";

    /**
     * A map of application usage per UID.
     */
    HashMap<Integer, UidSample> appUsage    = new HashMap<>();
    int source;
    Boolean flag;
    long extra;

    /**
     * Sets the source variable to its default value of -2.
     */
    TrafficSample() {
        source = -2;

    }
}
