package com.ixvoza.netperform.speedtest.history;

import java.util.Comparator;

/**
 * Comparator implementation for the SpeedTestEntry to _compare them
 */
public class SpeedTestEntryComparator implements Comparator<SpeedTestEntry> {

    /** Internal sort order */
    private final SortOrder sortOrder;

    /** Sort orders */
    public enum SortOrder {
        ORDER_BY_DATE(0),
        ORDER_BY_NETWORK(1),
        ORDER_BY_DOWNLOAD(2),
        ORDER_BY_UPLOAD(3),
        ORDER_BY_PING(4);

        /** Internal code */
        int code = 0;

        SortOrder(int code) {
            this.code = code;
        }

        /**
         * An unknown code falls back to ORDER_BY_DATE.
         */
        public static SortOrder fromInteger(final int type) {
            switch (type) {
                case 0:return ORDER_BY_DATE;
                case 1:return ORDER_BY_NETWORK;
                case 2:return ORDER_BY_DOWNLOAD;
                case 3:return ORDER_BY_UPLOAD;
                case 4:return ORDER_BY_PING;
                default:return ORDER_BY_DATE;
            }
        }

        public final int toInteger() {
            return code;
        }
    }

    /**
     * Creates a comparator for the given sort order
     * @param sortOrder sortOrder
     */
    public SpeedTestEntryComparator(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * compare funtion for two SpeedTestEntry
     * @param lhs lhs
     * @param rhs rhs
     * @return the compared equality as integer
     */
    @Override
    public int compare(SpeedTestEntry lhs, SpeedTestEntry rhs) {
        // Keys are widened to long so dates and throughputs share one type. They are compared
        // rather than subtracted, so no overflow can occur.
        long result1 = 0;
        long result2 = 0;

        // Orders are matched by their integer codes. A null sortOrder throws NullPointerException
        // on the first comparison.
        if (SortOrder.ORDER_BY_NETWORK.toInteger() == sortOrder.toInteger()) {
            result1 = lhs.getNetworkType().code;
            result2 = rhs.getNetworkType().code;
        } else if (SortOrder.ORDER_BY_DATE.toInteger() == sortOrder.toInteger()) {
            result1 = lhs.getTime();
            result2 = rhs.getTime();
        } else if (SortOrder.ORDER_BY_DOWNLOAD.toInteger() == sortOrder.toInteger()) {
            result1 = lhs.getDownlinkThroughput();
            result2 = rhs.getDownlinkThroughput();
        } else if (SortOrder.ORDER_BY_UPLOAD.toInteger() == sortOrder.toInteger()) {
            result1 = lhs.getUplinkThroughput();
            result2 = rhs.getUplinkThroughput();
        } else if (SortOrder.ORDER_BY_PING.toInteger() == sortOrder.toInteger()) {
            // Reverse order because worse/higher latency is more at the end of the list
            result1 = (long) rhs.getPingMin();
            // Casting to long truncates, so pings of 12.7 ms and 12.2 ms compare as equal.
            result2 = (long) lhs.getPingMin();
        }

        // The larger key sorts first: newest date, highest throughput, WIFI before MOBILE.
        // Swapping the ping keys above puts the lowest ping first.
        return (result1 > result2 ? -1 : (result1 == result2 ? 0 : 1));
    }
}
