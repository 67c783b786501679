/*
 * Runs a traceroute collection worker for each address on a bounded thread pool, then runs a send
 * worker once the pool has finished or timed out. start2 hands all the work to a new thread, so
 * callers return at once. runAll submits one task per address, waits up to timeoutSeconds and
 * interrupts tasks still running after that. Each task builds a worker configured with the hop and
 * packet limits, a trace index and the run's flags.
 */
package com.obrazo.sdk.utils;

import android.content.Context;

import com.obrazo.sdk.database.MetricSource;
import com.obrazo.sdk.workers.BaseMetricsWorker;
import com.obrazo.sdk.workers.CollectTraceRouteWorker;
import com.obrazo.sdk.workers.SentTraceRouteWorker;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelTracerouteRunner {

    public final List<InetAddress> addresses;
    public final int maxHops;
    public final int packetsPerHop;
    public final MetricSource metricSource;

    public final int concurrency;
    public final long timeoutSeconds;

    public ParallelTracerouteRunner(List<InetAddress> addresses, int maxHops, int packetsPerHop, int maxConcurrency, long timeoutSeconds, MetricSource metricSource) {
        this.addresses = addresses;
        this.maxHops = maxHops;
        this.packetsPerHop = packetsPerHop;
        // The pool is capped at the number of addresses, so 3 addresses with a maximum of 8 give 3
        // threads; a non-positive maxConcurrency makes start2 return without work.
        this.concurrency = Math.min(addresses.size(), maxConcurrency);
        this.timeoutSeconds = timeoutSeconds;
        this.metricSource = metricSource;
    }

    public void start2(final Context context, String subid, final boolean cellLocation, final boolean networkChangesEnabled, final boolean tracesEnabled, final boolean tracesOptimizationEnabled, final boolean traceDataCollectorsEnabled) {
        // Returns without starting a thread when there is nothing to trace or no thread to run on.
        if (addresses == null || addresses.isEmpty() || concurrency <= 0) return;

        new Thread(() -> runAll(subid, cellLocation, networkChangesEnabled, tracesEnabled, tracesOptimizationEnabled, traceDataCollectorsEnabled, context)).start();
    }

    public final void runAll(String subId, boolean cellLocation, boolean networkChangesEnabled, boolean tracesEnabled, boolean tracesOptimizationEnabled, boolean traceDataCollectorsEnabled, Context context) {
        // Closing the executor at the end of this block waits for its tasks to end, so the send
        // step below never overlaps a running trace.
        try (ExecutorService executor = Executors.newFixedThreadPool(concurrency)) {
            // The shared counter gives each task a distinct index in the order the tasks start,
            // which can differ from list order.
            AtomicInteger index = new AtomicInteger(0);

            for (InetAddress addr : addresses) {
                executor.submit(() -> traceAddress(addr, index, subId, cellLocation, networkChangesEnabled, tracesEnabled, tracesOptimizationEnabled, traceDataCollectorsEnabled, context));
            }

            executor.shutdown();
            try {
                if (!executor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS)) {
                    // After the timeout, running tasks are interrupted and tasks not yet started
                    // are dropped.
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                TimberUtils.logException(e);
                // Restores the interrupt flag so code further up this thread can see it.
                Thread.currentThread().interrupt();
            }
        }

        SentTraceRouteWorker sentTraceRouteWorker = new SentTraceRouteWorker();
        // Runs once on the runner thread after all traces, including when the wait timed out or
        // was interrupted.
        sentTraceRouteWorker.execute(context);
    }

    public final void traceAddress(InetAddress addr, AtomicInteger index, String subId, boolean cellLocation, boolean networkChangesEnabled, boolean tracesEnabled, boolean tracesOptimizationEnabled, boolean traceDataCollectorsEnabled, Context context) {
        CollectTraceRouteWorker worker = new CollectTraceRouteWorker(addr, maxHops, packetsPerHop);
        worker.traceIndex = index.getAndIncrement();
        worker.subId = subId;
        // Every task writes the same cellLocation value to this static field, so it holds one
        // value for the whole run.
        BaseMetricsWorker.shouldHTTPSIgnoreSSL = cellLocation;
        worker.networkChangesEnabled = networkChangesEnabled;
        worker.tracesEnabled = tracesEnabled;
        worker.tracesOptimizationEnabled = tracesOptimizationEnabled;
        worker.traceDataCollectorsEnabled = traceDataCollectorsEnabled;
        worker.metricSource = metricSource;
        worker.concurrency = this.concurrency;

        worker.execute(context);
    }
}
