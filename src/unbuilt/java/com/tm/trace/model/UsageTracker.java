/*
 * Contract for a usage tracker that extends TrafficSource and PersistTask. It adds calls to start,
 * update, report, mark foreground uids, toggle collection, flush and attach a database.
 * AppUsageCollector implements it mostly by forwarding these calls to DataTrace.
 */
package com.tm.trace.model;

import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.trace.TrafficSnapshot;
import com.tm.wifi.TrafficSource;

import java.util.ArrayList;
import java.util.Calendar;

public interface UsageTracker extends TrafficSource, PersistTask {
    TrafficSnapshot getUsage(Calendar calendar);

    void start();

    void update(int trafficType, boolean roaming);

    void appendReport(StringBuilder stringBuilder);

    void markForeground(ArrayList<Integer> uids, long timestamp, boolean roaming);

    void setCollecting(boolean val);

    void flush2();

    void attach(TrafficDatabase db);
}
