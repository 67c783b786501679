/*
 * Holds usage counters; refresh adds the counter difference since the previous call, divided by
 * 1000, into activeSeconds.
 */
package com.tm.config;

import com.tm.device.SystemInfo;

/**
 * Container for usage counters.
 */
public final class UsageCounter {

    public long bytesTotal = 0L;
    public int activeSeconds = 0;
    public int sessions = 0;
    public long lastUpdate = 0L;
    public int errors = 0;
    public int failures = 0;
    public long bytesLast = 0L;

    public final void refresh() {

        final long update = SystemInfo.getQuaternaryCounter();

        final long lastUptime = lastUpdate;
        // The first call only sets the baseline; last 5000 and now 8500 adds 3, dropping the 500
        // remainder.
        if (lastUptime > 0L && update > lastUptime) {
            activeSeconds += ((update - lastUptime) / 1000);
        }
        lastUpdate = update;

    }

}
