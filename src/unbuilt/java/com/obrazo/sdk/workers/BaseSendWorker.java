/*
 * Extends the base metric worker's cancellation by aborting any pending Retrofit call and
 * immediately shutting down this worker's single-thread scheduler, which then rejects new tasks,
 * so a cancelled instance cannot schedule further sends.
 */
package com.obrazo.sdk.workers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import retrofit2.Call;

public class BaseSendWorker extends BaseMetricsWorker {
    public Call call;
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    @Override
    public void cancel(boolean force) {
        super.cancel(force);
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
        ScheduledExecutorService scheduledExecutorService = this.executor;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }
}
