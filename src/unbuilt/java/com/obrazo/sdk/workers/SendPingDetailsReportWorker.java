/*
 * Uploads every stored ping detail record in one asynchronous request. The records are cleared on
 * success. After a failure or non-success reply they are cleared only when more than 10 were sent,
 * so smaller batches are kept for a later run.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.database.dao.PingDetailsDAO;
import com.obrazo.sdk.networking.ApiClient;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPingDetailsReportWorker extends BaseSendWorker {

    public Call pendingCall;
    public PingDetailsDAO pingDetailsDao;

    @Override
    public void execute(Context context) {
        SDKRoomDatabase db = DatabaseClient.getDatabase();
        try {
            if (db != null) {
                pingDetailsDao = DatabaseClient
                        .getDatabase()
                        .pingDetailsDAO();
                // The whole table is read and sent in a single batch.
                List pingReports = pingDetailsDao.getAll();
                if (!pingReports.isEmpty()) {
                    pendingCall = ApiClient
                            .getService()
                            .sendPingDetails("https://results.speedtest.net/reports", pingReports);
                    pendingCall.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Objects.toString(t);
                            // With 10 or fewer rows the data is kept for retry; with more it is
                            // discarded.
                            if (pingReports.size() > 10) {
                                pingDetailsDao.deleteAll();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful()) {
                                response.body();
                                // Any 2xx reply clears the table; the body is not examined.
                                pingDetailsDao.deleteAll();
                            } else {
                                response.code();
                                if (pingReports.size() > 10) {
                                    pingDetailsDao.deleteAll();
                                }
                            }
                        }
                    });
                }
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    @Override
    public void cancel(boolean fromTimeout) {
        super.cancel(fromTimeout);

        // A cancelled enqueued Retrofit call reports to `onFailure`, so the more-than-10 deletion
        // rule still applies.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }
}
