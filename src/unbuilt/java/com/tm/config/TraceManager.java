package com.tm.config;

import android.os.Handler;
import android.os.HandlerThread;

import com.tm.device2.PlatformRegistry;
import com.tm.trace.TrafficSampleStore;

/**
 * The hub's worker ({@code CoreMediator.getWorker()}), written from its callers: the background handler, the daily
 * message count, the cell sample store, and the cell part of a trace.
 */
public final class TraceManager {

    public final Handler handler;
    public int dailyCount;
    public long dailyTimestamp;
    public TrafficSampleStore cacheTracker;

    public TraceManager() {
        final HandlerThread thread = new HandlerThread("TraceManager");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Appends the serving cell to a trace. */
    public void appendCellTrace(StringBuilder sb) {
        try {
            sb.append("cell{").append(CoreMediator.fromNetworkInfo(PlatformRegistry.roaming())).append('}');
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }
}
