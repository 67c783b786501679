/*
 * Four public per-state counters, all starting at zero.
 */
package com.tm.prefs;

public final class StatsCounters {

    public int inServiceCount = 0;
    public int emergencyOnlyCount = 0;
    public int outOfServiceCount = 0;
    public int powerOffCount = 0;

    StatsCounters() {
    }

}
