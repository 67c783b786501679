package com.tm.device.monitor;

public final class ByteCounters {
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long totalRxBytes;
    public long totalTxBytes;

    /**
     * -1 marks a counter that has not been set.
     */
    public ByteCounters() {
        reset();
    }

    public final void reset() {
        this.mobileRxBytes = -1; // Total number of bytes at the mobile interface received
        this.mobileTxBytes = -1; // Total number of bytes at the mobile interface transmitted
        this.totalRxBytes = -1;  // Total number of bytes received
        this.totalTxBytes = -1;  // Total number of bytes transmitted
    }

    public final long getTotalRxBytes() {
        // An unset counter (-1) is reported as 0, so callers cannot tell it from a real zero.
        return this.totalRxBytes >= 0 ? this.totalRxBytes : 0;
    }

    public final long getTotalTxBytes() {
        return this.totalTxBytes >= 0 ? this.totalTxBytes : 0;
    }
}
