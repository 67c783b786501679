/*
 * Measures repeated timed HTTP fetches of one URL and reports progress and results to an Android
 * Handler. The constructor posts message 310. run then makes up to maxCount attempts in sequence
 * through TimedHttpConnection: connect, send the request, read and parse headers, then read the
 * body. It adds one TransferResult per attempt and posts 311 with progress after each success. The
 * first failure is recorded with the code of the stage that failed and ends the loop, and message
 * 312 carries the whole result list at the end.
 */
package com.tm.network.probe;

import android.os.Handler;

import com.tm.db.DnsUtil;
import com.tm.v.httpping.PingUtils;
import com.tm.v.httpping.TimedHttpConnection;
import com.tm.v.query.TransferResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Task for Connection Test
 */
public final class ConnectionTestTask extends ProbeTask {

    private final Handler handler;
    private final int maxCount;
    private final String url;

    private boolean running = true;
    /**
     * Holds the sum of result.duration over successful attempts; divided by count it gives the
     * running average sent in message 311.
     */
    private int totalBytes = 0;

    /**
     * @param handler upon completion the final result will be passed to this handler in a message
     * @param url     web address to be loaded
     */
    public ConnectionTestTask(Handler handler, String url, final int maxCount) {
        this.handler = handler;
        this.url = url;
        this.maxCount = maxCount;
        // notify handler about starting the task
        handler.sendEmptyMessage(310);
    }

    /**
     * Closes the failed connection and stores its own result tagged with the stage's error code,
     * so the list ends with the failing attempt.
     */
    private static void addResult(List<TransferResult> results, TimedHttpConnection conn, int errorCode, String errorMessage) {
        conn.close();
        results.add(conn.getResult(errorCode, errorMessage));
    }

    @Override
    public final void stop() {
        running = false;
    }

    @Override
    public final void run() {
        final List<TransferResult> results = new ArrayList<>(5);
        TimedHttpConnection conn;

        int errorCode = 0;
        String errorMessage = "";
        URL urlData;
        int count = 0;

        // The result list holds successes followed by at most one failure entry. It stays empty
        // when maxCount is zero or less, or when stop ran before the first attempt, since stop
        // only clears this flag.
        while (running && count < maxCount) {
            try {
                urlData = new URL(url);
            } catch (MalformedURLException e) {
                errorCode = 501;
                errorMessage = e.getMessage();
                TransferResult result = new TransferResult();
                result.errorCode = errorCode;
                result.errorMessage = errorMessage;
                results.add(result);
                break;
            }

            conn = new TimedHttpConnection(urlData, 2000);

            try {
                conn.connect();
            } catch (Exception e) {
                errorCode = 502;
                errorMessage = e.getMessage();
                addResult(results, conn, errorCode, errorMessage);
                break;
            }

            try {
                conn.sendRequest();
                conn.readResponseHeaders();
                conn.parseResponseHeaders();
            } catch (Exception e) {
                errorCode = 503;
                errorMessage = e.getMessage();
                addResult(results, conn, errorCode, errorMessage);
                break;
            }

            try {
                conn.readBody();
            } catch (Exception e) {
                errorCode = 504;
                errorMessage = e.getMessage();
                addResult(results, conn, errorCode, errorMessage);
                break;
            }

            conn.close();
            // add the result
            final TransferResult result = conn.getResult(0, "");
            result.address = PingUtils.resolveAddress(urlData);
            result.dnsServers = DnsUtil.getDnsServers();
            results.add(result);
            count++;
            totalBytes += result.duration;
            final int average = totalBytes / count;
            // notify UI about results
            final int[] message = new int[]{Math.round(count * 100 / 5), result.duration, average};
            handler.obtainMessage(311, message).sendToTarget();
        }
        // notify UI about completion
        handler.obtainMessage(312, results).sendToTarget();
    }
}
