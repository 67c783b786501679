/*
 * Holds byte counters for total, mobile and Wi-Fi traffic, all zero after construction, and
 * converts a value into a rounded percentage of the total.
 */
package com.tm.config;

public final class TrafficCounters {
    public long totalBytes;
    public long mobileRxBytes;
    public long wifiRxBytes;
    public long mobileTxBytes;
    public long wifiBytes;

    public TrafficCounters() {
        this.wifiBytes = 0L;
        this.mobileTxBytes = this.wifiBytes;
        this.mobileRxBytes = this.wifiBytes;
        this.wifiRxBytes = this.wifiBytes;
        this.totalBytes = this.wifiBytes;
    }

    public final double percentOfTotal(double value) {
        if (this.totalBytes > 0L) {
            return DataRequests.round2(value * 100.0D / (double)this.totalBytes);
        } else {
            // A total of zero or less gives -1, so callers can tell "no total" apart from 0%.
            return -1.0D;
        }
    }
}
