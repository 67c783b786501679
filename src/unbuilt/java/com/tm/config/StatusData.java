/*
 * Plain mutable holder of network status readings; details starts as a new CellBase, so it is
 * non-null until reassigned.
 */
package com.tm.config;

import com.tm.cell.CellBase;

public final class StatusData {

    public int status;
    public int netType;
    public long time;
    public long bytes;
    public int signal;
    public int duration;
    public String operator;
    public CellBase details = new CellBase();
    public int count;
    public int level;
    String label;
    int lac;
    int mcc, rssi, cid, code;
    String mnc;
}
