/*
 * Uploads every stored speedtest video metric in one request and blocks the caller until the
 * outcome is written to the database. sendPending flags the rows as sending, schedules cancelCall
 * on the inherited executor for 15 seconds, enqueues the call and waits on the latch. Each
 * callback shuts the executor down and passes the list to a finish method on the shared pool;
 * success deletes all rows, while an error status or a failure clears the sending flag and saves
 * them.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.SpeedtestVideoDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.SpeedtestVideoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendSpeedtestVideoWorker extends BaseSendWorker {
    public SpeedtestVideoDAO speedtestDao;
    /**
     * Opened only by finishResponse or finishFailure, after their database write.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    public final void handleResponse(Response response, List<SpeedtestVideoMetric> metrics) {
        // Stops the executor so the pending cancelCall does not run after a reply.
        executor.shutdownNow();
        ThreadPoolProvider.getInstance().submit(() -> finishResponse(response, metrics));
    }

    public final void handleFailure(Throwable ex, List<SpeedtestVideoMetric> metrics) {
        executor.shutdownNow();
        ThreadPoolProvider.getInstance().submit(() -> finishFailure(ex, metrics));
    }

    public final String finishFailure(Throwable ex, List<SpeedtestVideoMetric> metrics) {
        // Also reached when cancelCall fired, since a cancelled call is reported as a failure.
        for (SpeedtestVideoMetric m : metrics) m.isSending = false;
        speedtestDao.update(metrics);
        latch.countDown();
        return null;
    }

    public final String finishResponse(Response response, List<SpeedtestVideoMetric> metrics) {
        if (response.isSuccessful()) {
            // Removes every row in the table, not only those in the list.
            speedtestDao.deleteAll();
        } else {
            response.toString();
            for (SpeedtestVideoMetric m : metrics) m.isSending = false;
            speedtestDao.update(metrics);
        }
        latch.countDown();
        return null;
    }

    private void cancelCall() {
        // call may still be null if the timer fires before sendPending assigns it.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    public void sendPending(Context context) {
        if (DatabaseClient.getDatabase() == null) return;
        try {
            speedtestDao = DatabaseClient.getDatabase().speedtestVideoDao();
            List<SpeedtestVideoMetric> metrics = speedtestDao.getAll();
            metrics.size();
            if (metrics.isEmpty()) return;
            for (SpeedtestVideoMetric m : metrics) {
                m.isSending = true;
                speedtestDao.update(metrics);
            }
            metrics.toString();
            Settings s = SettingsManager.getInstance().getSettings();
            // Cancel the request if it is still running after 15 seconds
            executor.schedule(this::cancelCall, 15L, TimeUnit.SECONDS);
            String url = UrlProvider.getUrl(s);
            call = ApiClient.getApiService().sendSpeedtestVideoMetrics(metrics, url);
            call.enqueue(new Callback() {
                @Override public void onResponse(Call c, Response r)  { handleResponse(r, metrics); }
                @Override public void onFailure(Call c, Throwable t) { handleFailure(t, metrics); }
            });
            try {
                // Interruption or any exception just ends sendPending; the caller gets no error.
                latch.await();
            } catch (InterruptedException ignored) { }
        } catch (Exception ignored) {
        }
    }
}
