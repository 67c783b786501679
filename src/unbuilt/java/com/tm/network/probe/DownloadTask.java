/*
 * Runs one HTTP GET download as a throughput-test worker, reading the body as fast as possible
 * until it ends, the test's limit is reached or the task is stopped. Before each stage it reports
 * a timestamp and the device-wide received-byte count to the ThroughputTest callback as numbered
 * stage samples 0 to 4. Each body read is timed into the per-thread stats recorder. The resolved
 * server address and the current DNS servers are added to collections supplied by the caller. Any
 * failure records an ErrorEvent, stops the task and ends the loop, and recordError is called once
 * at the end in every case.
 */
package com.tm.network.probe;

import android.net.TrafficStats;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tm.db.ByteCodec;
import com.tm.db.DnsUtil;
import com.tm.device.SystemInfo;
import com.tm.v.httpping.PingUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Task for HTTP download */
public final class DownloadTask extends ProbeTask {
    private final ThroughputTest callback;
    private final ThroughputTest.ThreadStats recorder;
    private final ArrayList<String> urls;
    private final Set<InetAddress> addresses;
    private final String url;
    private final List<ErrorEvent> events;

    private boolean running = true;
    private InputStream inputStream = null;
    private HttpURLConnection connection = null;

    /**
     * Constructor
     *
     * @param callback  callback that is notified about all task steps
     * @param recorder  object used to save and analyze test results
     * @param url       url for the download server
     * @param addresses set that collects the DNS server addresses in use
     */
    DownloadTask(ThroughputTest callback, ThroughputTest.ThreadStats recorder, String url,
                 ArrayList<String> urls, Set<InetAddress> addresses, List<ErrorEvent> events) {
        this.callback = callback;
        this.recorder = recorder;
        this.url = url;
        this.urls = urls;
        this.addresses = addresses;
        this.events = events;
    }

    /**
     * Adds the event only when both the list and the event exist, but always stops, so every
     * failure path closes the stream and connection before the loop breaks.
     */
    private void addEvent(ErrorEvent event) {
        if (events != null && event != null) {
            events.add(event);
        }
        stop();
    }

    /**
     * Besides clearing the flag it closes the stream and disconnects, since the flag is only
     * checked between reads; connection is nulled so a second stop skips the disconnect.
     */
    @Override
    public final void stop() {
        running = false;
        ByteCodec.closeQuietly(inputStream);
        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void run() {
        int errorCode = 0;
        String errorMessage = "";
        Thread currentThread = Thread.currentThread();
        byte[] readBuffer = new byte[128 * 1024];

        // Normally runs once, because a successful pass ends with stop and each failure breaks
        // out.
        while (!currentThread.isInterrupted() && running) {
            long time2 = SystemInfo.getQuaternaryCounter();
            long data2 = TrafficStats.getTotalRxBytes();
            callback.recordTimedSample(0, time2, data2);
            URL urlData;

            try {
                urlData = new URL(this.url);
                data2 = TrafficStats.getTotalRxBytes();
                time2 = SystemInfo.getQuaternaryCounter();
                callback.recordTimedSample(1, time2, data2);

            } catch (Exception e) {
                errorCode = 501;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            try {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlData.openConnection());
                connection.setRequestMethod("GET");
                data2 = TrafficStats.getTotalRxBytes();
                time2 = SystemInfo.getQuaternaryCounter();
                callback.recordTimedSample(2, time2, data2);
                connection.connect();

            } catch (Exception e) {
                errorCode = 502;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            // Recorded only after connect succeeded, so a failed attempt adds no address or DNS
            // entries.
            urls.add(PingUtils.resolveAddress(urlData));
            addresses.addAll(DnsUtil.getDnsServers());

            try {
                data2 = TrafficStats.getTotalRxBytes();
                time2 = SystemInfo.getQuaternaryCounter();
                callback.recordTimedSample(3, time2, data2);
                inputStream = connection.getInputStream();
                data2 = TrafficStats.getTotalRxBytes();
                time2 = SystemInfo.getQuaternaryCounter();
                callback.recordTimedSample(4, time2, data2);

            } catch (Exception e) {
                errorCode = 503;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            try {
                long time1 = SystemInfo.getQuaternaryCounter();
                int bytesRead = inputStream.read(readBuffer);
                long time3 = SystemInfo.getQuaternaryCounter();
                // Each read's start and end counter values and its byte count go to the recorder;
                // the final read that returns -1 at end of stream is recorded as well.
                recorder.addSample(time1, time3, bytesRead);

                while (bytesRead > 0 && !currentThread.isInterrupted() && running) {
                    time1 = SystemInfo.getQuaternaryCounter();
                    bytesRead = inputStream.read(readBuffer);
                    time3 = SystemInfo.getQuaternaryCounter();
                    recorder.addSample(time1, time3, bytesRead);

                    // Checked after each read so the shared limit ends the download early without
                    // setting an error code.
                    if (callback.isLimitReached()) {
                        break;
                    }
                }

            } catch (Exception e) {
                errorCode = 505;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            stop(); // end the task
        }
        // Reports errorCode 0 and an empty message when every stage succeeded.
        callback.recordError(errorCode, errorMessage);
    }
}
