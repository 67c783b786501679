/*
 * Holds one traffic sample: a time span, received and sent byte counts with limits, and flags for
 * background, roaming and split. The full constructor decodes the flags from a kind code and marks
 * the record complete and initialized. The short constructor starts the live counts at zero,
 * stores the given byte values as limits, and leaves complete false. scaleRx and scaleTx divide
 * the counts down while saving the prior values, and getRxDelta and getTxDelta report the removed
 * amount for split records.
 */
package com.tm.trace.model;

import java.util.GregorianCalendar;

public final class UsageRecord {
    long startTime;
    long endTime;
    long txBytes;
    long rxBytes;
    long txLimit;
    long rxLimit;
    /**
     * Count before the last scaling call; stays zero until a scale call has divided the value.
     */
    long txAtSplit;
    long rxAtSplit;
    boolean initialized;
    boolean roaming;
    boolean complete;
    boolean background;
    boolean split;
    long duration;
    int kind;
    boolean foreground;

    UsageRecord() {
        this.initialized = false;
    }

    /**
     * The stored kind field takes trafficType, while the kind parameter only feeds the flag switch
     * below.
     */
    public UsageRecord(long startTime, long endTime, long rxBytes, long rxLimit, long txBytes, long txLimit, int kind, long duration, int trafficType, boolean foreground) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.rxBytes = rxBytes;
        this.rxLimit = rxLimit;
        this.txBytes = txBytes;
        this.txLimit = txLimit;
        this.txAtSplit = 0;
        this.rxAtSplit = 0;
        this.complete = true;
        this.duration = duration;
        this.kind = trafficType;
        this.foreground = foreground;
        // kind encodes the background, roaming and split flags
        switch (kind) {
            // Bit 1 of kind sets background, a clear bit 0 means roaming, and bit 2 sets split;
            // e.g. 5 (binary 101) gives background false, roaming false, split true.
            case 0:
                this.background = false;
                this.roaming = true;
                this.split = false;
                break;
            case 1:
                this.background = false;
                this.roaming = false;
                this.split = false;
                break;
            case 2:
                this.background = true;
                this.roaming = true;
                this.split = false;
                break;
            case 3:
                this.background = true;
                this.roaming = false;
                this.split = false;
                break;
            case 4:
                this.background = false;
                this.roaming = true;
                this.split = true;
                break;
            case 5:
                this.background = false;
                this.roaming = false;
                this.split = true;
                break;
            case 6:
                this.background = true;
                this.roaming = true;
                this.split = true;
                break;
            case 7:
                this.background = true;
                this.roaming = false;
                this.split = true;
                break;
            // Values outside 0..7 fall back to all three flags set, the same as 6.
            default:
                this.background = true;
                this.roaming = true;
                this.split = true;
                break;
        }
        this.initialized = true;
    }

    /**
     * Byte arguments go into the limit fields while the live counts start at zero; endTime equals
     * startTime, and initialized keeps its false default.
     */
    public UsageRecord(long startTime, long rxBytes, long txBytes, boolean background, boolean roaming) {
        this.endTime = startTime;
        this.startTime = startTime;
        this.txBytes = 0;
        this.rxBytes = 0;
        this.rxLimit = rxBytes;
        this.txLimit = txBytes;
        this.background = background;
        this.split = false;
        this.roaming = roaming;
        this.complete = false;
        this.duration = 0;
        this.kind = 0;
        this.foreground = false;
    }

    /**
     * Mutates and returns the caller's calendar rather than a new one.
     */
    final GregorianCalendar fillCalendar(GregorianCalendar cal) {
        cal.setTimeInMillis(this.startTime);
        return cal;
    }

    /**
     * A factor of 1 or less leaves the record untouched; e.g. rxBytes 1000 with factor 4 stores
     * 1000 in rxAtSplit and 250 in rxBytes, truncated toward zero.
     */
    public final void scaleRx(double weightningFactor) {
        if (weightningFactor > 1) {
            this.rxAtSplit = this.rxBytes;
            this.rxBytes = (long) ((double) this.rxBytes / weightningFactor);
        }
    }

    public final void scaleTx(double txRescalingFactor) {
        // An infinite factor zeroes the count outright after saving it, so the later delta equals
        // the whole previous count.
        if (txRescalingFactor == Double.POSITIVE_INFINITY) {
            this.txAtSplit = this.txBytes;
            this.txBytes = 0;
        } else {
            if (txRescalingFactor > 1) {
                this.txAtSplit = this.txBytes;
                this.txBytes = (long) ((double) this.txBytes / txRescalingFactor);
            }
        }
    }

    /**
     * Negative counts read as zero here, while hasTraffic tests the raw fields.
     */
    final long getRx() {
        return this.rxBytes > 0 ? this.rxBytes : 0L;
    }

    final long getTx() {
        return this.txBytes > 0 ? this.txBytes : 0L;
    }

    final long getRxDelta() {
        // Reports how much a scale call removed, only for split records that had a positive count
        // before scaling; e.g. 1000 scaled to 250 gives 750.
        if (this.split && this.rxAtSplit > 0) {
            return this.rxAtSplit - this.rxBytes;
        }
        return 0L;
    }

    final long getTxDelta() {
        if (this.split && this.txAtSplit > 0) {
            return this.txAtSplit - this.txBytes;
        }
        return 0L;
    }

    final boolean hasTraffic() {
        return this.txBytes > 0 || this.rxBytes > 0;
    }
}
