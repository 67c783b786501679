/*
 * Reports byte counts for the span between successive reads. Each getter first refreshes: it asks
 * TrafficStatsReader.queryTotals for the range from the previous refresh time to the current
 * primary counter, then moves that time forward, so every read starts a new window.
 */
package com.tm.wifi;

import com.tm.device.SystemInfo;
import com.tm.trace.model.TrafficStatsReader;

public final class TrafficStatsSource implements TrafficSource {
    private long lastRefreshTime = -1;
    private TrafficStatsReader.TrafficBucket snapshot = new TrafficStatsReader.TrafficBucket();
    private TrafficStatsReader trafficStats = new TrafficStatsReader();

    public TrafficStatsSource() {
        // The first refresh only records the start time and leaves the empty initial bucket in
        // place.
        this.refresh();
    }

    private void refresh() {
        long timestamp = SystemInfo.getPrimaryCounter();
        if (this.lastRefreshTime >= 0) {
            TrafficStatsReader.TrafficBucket bucket = TrafficStatsReader.queryTotals(this.lastRefreshTime, timestamp);
            // A null query result keeps the previous snapshot, while the window start still
            // advances.
            if (bucket != null) {
                this.snapshot = bucket;
            }
        }

        this.lastRefreshTime = timestamp;
    }

    @Override
    public final long getRxBytes() {
        this.refresh();
        return this.snapshot.rxBytes;
    }

    @Override
    public final long getTxBytes() {
        this.refresh();
        return this.snapshot.txBytes;
    }
}
