/*
 * Uploads all stored short-form video metrics in one request and blocks the caller until it
 * settles. sendPending flags the rows as sending, starts a private HandlerThread that cancels the
 * inherited call after 15 seconds, enqueues the Retrofit call and waits on the latch. The
 * callbacks hand the database work to the shared pool: success deletes the rows, while an error
 * status or a failure clears the flag and saves them again.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.ShortFormVideoMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.ShortFormVideoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendShortFormVideoMetricsWorker extends BaseSendWorker {
    /**
     * Set by sendPending and used later by the pool-thread handlers and markUnsent.
     */
    public ShortFormVideoMetricDAO metricDao;
    /**
     * Starts at one and is never reset, so only the first sendPending on an instance actually
     * waits.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void sendPending(Context context) {
        // No database: return without creating any thread or request.
        if (DatabaseClient.getDatabase() == null) {
            return;
        }
        try {
            metricDao = DatabaseClient.getDatabase().shortFormVideoDao();
            List<ShortFormVideoMetric> metrics = metricDao.getAll();
            // Nothing stored: return before any thread or request exists.
            if (metrics.isEmpty()) {
                return;
            }

            for (ShortFormVideoMetric m : metrics) {
                m.isSending(true);
                metricDao.update(metrics);
            }

            HandlerThread handlerThread = new HandlerThread("CustomTimeoutThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());

            // Cancel the request if it is still running after 15 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cancelling makes Retrofit report onFailure, which then marks the rows
                    // unsent.
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }
            }, 15_000);

            metrics.toString();
            Settings settings = SettingsManager.getInstance().getSettings();

            String url = UrlProvider.getUrl(settings);
            Call submitCall = ApiClient.getApiService()
                    .sendShortFormVideoMetrics(metrics,url);
            call = submitCall;

            submitCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call t, Response r) {
                    try {
                        handlerThread.quit();
                        ThreadPoolProvider.getInstance().submit(() -> handleResponse(handler, r, metrics));
                    } catch (OutOfMemoryError | Exception ignored) {
                    } finally {
                        handlerThread.quit();
                        // Releases sendPending at once, so it may return before handleResponse has
                        // finished on the pool.
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(Call t, Throwable ex) {
                    try {
                        handlerThread.quit();
                        // No finally here: on failure the latch opens only when handleFailure
                        // runs.
                        ThreadPoolProvider.getInstance().submit(() -> handleFailure(handler, ex, metrics));
                    } catch (OutOfMemoryError | Exception ignored) {
                    }
                }
            });
            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    private String handleResponse(Handler handler, Response response, List<ShortFormVideoMetric> metrics) {
        // Drops the pending 15-second cancel so it cannot fire after the reply.
        handler.removeCallbacksAndMessages(null);
        if (response.isSuccessful()) {
            // Clears the whole table, not only the uploaded list.
            metricDao.deleteAll();
        } else {
            response.toString();
            markUnsent(metrics);
        }
        latch.countDown();
        return null;
    }

    private String handleFailure(Handler handler, Throwable ex, List<ShortFormVideoMetric> metrics) {
        handler.removeCallbacksAndMessages(null);
        markUnsent(metrics);
        latch.countDown();
        return null;
    }

    /**
     * Clears the flag on each row, then saves the list in one update.
     */
    public final void markUnsent(List<ShortFormVideoMetric> metrics) {
        for (ShortFormVideoMetric m : metrics) {
            m.isSending(false);
        }
        metricDao.update(metrics);
    }
}
