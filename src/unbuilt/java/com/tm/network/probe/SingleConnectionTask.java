/*
 * Makes one timed HTTP request to a URL and reports two messages: an immediate 911 with a
 * reachability status, and message 322, sent 3 seconds later, with the TransferResult and the
 * task's start timestamp. The request goes through the TimedHttpConnection stages of connect,
 * request and headers, then body. Each failing stage sets its own error code and ends the attempt.
 */
package com.tm.network.probe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tm.v.httpping.TimedHttpConnection;
import com.tm.v.query.TransferResult;

import java.net.URL;

public final class SingleConnectionTask extends ProbeTask {

    private final Handler handler;
    private String url;
    private boolean running = true;
    private long startTime = 0;

    /**
     * @param handler upon completion the final result will be passed to this handler in a message
     * @param url     web address to be loaded
     */
    public SingleConnectionTask(Handler handler, String url, long startTime) {
        this.handler = handler;
        this.url = url;
        this.startTime = startTime;
    }

    /**
     * Bundles the caller's start timestamp and the result under TASK_INIT_TS and CONN_RESULT;
     * because of the 3000 ms delay it reaches the handler after the 911 status message.
     */
    private void sendResult(long startTime, TransferResult result) {
        final Message m = new Message();
        m.what = 322;

        final Bundle dataBundle = new Bundle();
        dataBundle.putLong("TASK_INIT_TS", startTime);
        dataBundle.putParcelable("CONN_RESULT", result);
        m.setData(dataBundle);
        if (handler != null) {
            handler.sendMessageDelayed(m, 3000L);
        }
    }

    @Override
    public final void stop() {
        running = false;
    }

    @Override
    public final void run() {
        TimedHttpConnection conn = null;

        int errorCode = 0;
        String errorMessage = "";
        URL urlData;
        int responseStatus = 0;

        // Runs at most once, because success clears the flag and each failure breaks; if stop ran
        // first nothing is attempted.
        while (running) {
            try {
                urlData = new URL(url);
            } catch (Exception e) {
                errorCode = 501;
                errorMessage = e.getMessage();
                break;
            }

            conn = new TimedHttpConnection(urlData);

            try {
                conn.connect();
            } catch (Exception e) {
                errorCode = 502;
                errorMessage = e.getMessage();
                break;
            }

            try {
                conn.sendRequest();
                conn.readResponseHeaders();
                conn.parseResponseHeaders();
            } catch (Exception e) {
                errorCode = 503;
                errorMessage = e.getMessage();
                break;
            }

            try {
                conn.readBody();
            } catch (Exception e) {
                errorCode = 504;
                errorMessage = e.getMessage();
                break;
            }

            responseStatus = conn.response.statusCode;

            running = false;
        }

        if (conn != null) {
            conn.close();
            sendResult(startTime, conn.getResult(errorCode, errorMessage));
        } else {
            TransferResult result = new TransferResult();
            result.errorCode = errorCode;
            result.errorMessage = errorMessage;
            sendResult(startTime, result);
        }

        // 0 when the site was reached, 40 otherwise
        Integer status = 0;
        // Example: a 404 response with no exception gives status 40, as does a stop before any
        // request, since responseStatus stays 0; 200 or 304 with no error gives 0.
        if (errorCode > 0 ||
                (responseStatus != 200 && responseStatus != 304)) {
            status = 40;
        }

        if (handler != null) {
            handler.obtainMessage(911, status).sendToTarget();
        }
    }


}
