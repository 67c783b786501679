package com.tm.traffic;

/**
 * Helper class for keeping track of Rx/Tx bytes.
 */
public final class UsageCounter {
    /**
     * The number of received bytes.
     */
    public int rxBytes;
    /**
     * The number of transmitted bytes.
     */
    public int txBytes;

    /**
     * Compares combined rx plus tx totals strictly, so equal totals return false.
     */
    final boolean exceeds(final UsageCounter counter) {
        return this.rxBytes + this.txBytes > counter.rxBytes + counter.txBytes;
    }

}
