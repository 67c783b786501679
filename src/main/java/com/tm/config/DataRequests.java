package com.tm.config;

/**
 * Number helpers of the data requests, written from their caller (TrafficCounters' shares).
 */
public final class DataRequests {

    private DataRequests() {
    }

    /** Rounds to two decimals, e.g. 12.345 gives 12.35. */
    public static double round2(double value) {
        return Math.round(value * 100.0D) / 100.0D;
    }
}
