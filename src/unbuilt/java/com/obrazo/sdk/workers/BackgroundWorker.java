/*
 * Runs a background measurement pass under WorkManager by delegating to MetaHelp, and tears it
 * down when WorkManager stops the work. The pass is skipped, reporting success, whenever
 * background measurement is disabled in PreferencesManager; otherwise the isAppOpen and isClosed
 * input flags, both defaulting to false, are forwarded and MetaHelp's result becomes the worker's
 * result.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrazo.sdk.utils.FileLoggingTree;
import com.obrazo.sdk.utils.PreferencesManager;

import java.util.List;

public class BackgroundWorker extends Worker {

    public final MetaHelp metaHelp;

    public BackgroundWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        metaHelp = new MetaHelp(getApplicationContext());
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!PreferencesManager.getInstance().getIsBackgroundMeasurementEnabled()) {
            return Result.success();
        }
        boolean isAppOpen = getInputData().getBoolean("isAppOpen", false);
        boolean isClosed = getInputData().getBoolean("isClosed", false);
        return metaHelp.runWork(isAppOpen, isClosed, false, false, false, false, true);
    }

    /**
     * Sets MetaHelp's stopped flag and force-cancels each of its non-null metric workers; the
     * shared file logger is created first if no instance exists yet.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        String tag = metaHelp.tag;
        if (MetaHelp.fileLoggingTree == null) {
            MetaHelp.fileLoggingTree = new FileLoggingTree(getApplicationContext());
        }
        metaHelp.isStopped = true;
        List<BaseMetricsWorker> workers = metaHelp.workers;
        if (workers != null) {
            for (BaseMetricsWorker worker : workers) {
                if (worker != null) {
                    worker.cancel(true);
                }
            }
        }
    }
}
