/*
 * Runs one HTTP upload as a throughput-test worker, streaming random bytes to a server until the
 * test's limit is reached, the thread is interrupted or the task is stopped. It reports stage
 * samples 0 to 4 with the device-wide transmitted-byte count to the ThroughputTest. Every
 * 1024-byte write is timed into the per-thread recorder. The resolved server address and DNS
 * servers go into caller-supplied collections. After writing it drains the server's response,
 * bracketing that with two more samples. Failures record an ErrorEvent and stop the task, and
 * recordError is called once at the end.
 */
package com.tm.network.probe;

import android.net.TrafficStats;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tm.db.ByteCodec;
import com.tm.db.DnsUtil;
import com.tm.device.SystemInfo;
import com.tm.v.httpping.PingUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Task for HTTP upload
 */
public final class UploadTask extends ProbeTask {
    private final ThroughputTest handler;
    private final ThroughputTest.ThreadStats recorder;
    private final ArrayList<String> urls;
    private final String url;
    private final List<com.tm.network.probe.ErrorEvent> events;

    private boolean running = true;
    private OutputStream output = null;
    private InputStream input = null;
    private HttpURLConnection connection = null;
    private Set<InetAddress> addresses;

    /**
     * Constructor
     *
     * @param handler   callback that is notified about all task steps
     * @param recorder  object used to save and analyze test results
     * @param url       url for the upload server
     * @param addresses set that collects the DNS server addresses in use
     */
    UploadTask(ThroughputTest handler, ThroughputTest.ThreadStats recorder, String url,
               ArrayList<String> urls, Set<InetAddress> addresses,
               List<com.tm.network.probe.ErrorEvent> events) {
        this.handler = handler;
        this.recorder = recorder;
        this.url = url;
        this.urls = urls;
        this.addresses = addresses;
        this.events = events;
    }

    private void addEvent(com.tm.network.probe.ErrorEvent event) {
        if (events != null && event != null) {
            events.add(event);
        }
        // Always stops, so the streams and connection are closed before the caller breaks out of
        // the loop.
        stop();
    }

    /**
     * Closes both streams and disconnects because the loops test the flag only between writes;
     * nulling connection makes a repeated stop skip the disconnect.
     */
    @Override
    public final void stop() {
        running = false;
        ByteCodec.closeQuietly(input);
        ByteCodec.closeQuietly(output);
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
        // 614400 bytes, filled once with pseudo-random data seeded from the primary counter and
        // reused for every write.
        byte[] readBuffer = new byte[5 * 120 * 1024]; //600K
        Random random = new Random(SystemInfo.getPrimaryCounter());
        random.nextBytes(readBuffer);

        while (!currentThread.isInterrupted() && running) {
            long time2 = SystemInfo.getQuaternaryCounter();
            long data2 = TrafficStats.getTotalTxBytes();
            handler.recordTimedSample(0, time2, data2);
            URL urlData;

            try {
                StringBuilder sb = new StringBuilder();
                sb.append("URL=");
                sb.append(this.url);
                urlData = new URL(this.url);
                time2 = SystemInfo.getQuaternaryCounter();
                data2 = TrafficStats.getTotalTxBytes();
                handler.recordTimedSample(1, time2, data2);
            } catch (Exception e) {
                errorCode = 501;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            try {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlData.openConnection());
                // Enabling output makes HttpURLConnection send a request body (POST by default).
                // Chunked mode with 0 uses the default chunk size, so the body length need not be
                // known in advance.
                connection.setDoOutput(true);
                connection.setChunkedStreamingMode(0);
                time2 = SystemInfo.getQuaternaryCounter();
                data2 = TrafficStats.getTotalTxBytes();
                handler.recordTimedSample(2, time2, data2);
                connection.connect();
                time2 = SystemInfo.getQuaternaryCounter();
                data2 = TrafficStats.getTotalTxBytes();
                handler.recordTimedSample(3, time2, data2);
            } catch (Exception e) {
                errorCode = 502;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            urls.add(PingUtils.resolveAddress(urlData));
            addresses.addAll(DnsUtil.getDnsServers());

            try {
                output = connection.getOutputStream();
                time2 = SystemInfo.getQuaternaryCounter();
                data2 = TrafficStats.getTotalTxBytes();
                handler.recordTimedSample(4, time2, data2);
            } catch (Exception e) {
                errorCode = 504;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            try {
                long time1 = SystemInfo.getQuaternaryCounter();
                int off = 0;
                int len = 1024;
                output.write(readBuffer, off, len);
                long time3 = SystemInfo.getQuaternaryCounter();
                recorder.addSample(time1, time3, len);
                off = 1024;

                // Runs until interruption, stop, the shared limit or a write failure; the data
                // never runs out, since the buffer is reused.
                while (!currentThread.isInterrupted() && running) {
                    time1 = SystemInfo.getQuaternaryCounter();
                    output.write(readBuffer, off, len);
                    time3 = SystemInfo.getQuaternaryCounter();
                    recorder.addSample(time1, time3, len);
                    off += len;

                    // Example: after writing at 612352, off becomes 613376, and 613376 + 1024 =
                    // 614400 reaches the length, so off resets to 0; write offsets cycle from 0 to
                    // 612352.
                    if (off + len >= readBuffer.length) {
                        off = 0;
                    }

                    if (handler.isLimitReached()) {
                        break;
                    }
                }
            } catch (Exception e) {
                errorCode = 505;
                errorMessage = e.getMessage();
                addEvent(ErrorEvent.create(errorCode, e));
                break;
            }

            try {
                // Any non-200 code reads the error stream instead, so the response is drained
                // either way; getErrorStream can return null, which the loop below checks.
                if (connection.getResponseCode() != 200) {
                    input = connection.getErrorStream();
                } else {
                    input = connection.getInputStream();
                }

                byte[] buffer = new byte[10];
                long time1 = SystemInfo.getQuaternaryCounter();
                long data1 = TrafficStats.getTotalTxBytes();
                // These two samples take the counter and the transmitted-byte count before and
                // after draining the response.
                handler.addSample(time1, data1);

                while (input != null && input.read(buffer) > 0) {
                }

                time1 = SystemInfo.getQuaternaryCounter();
                data1 = TrafficStats.getTotalTxBytes();
                handler.addSample(time1, data1);
            } catch (Exception e) {
            }

            // Exceptions while reading the response are ignored above, so a completed write phase
            // still ends with errorCode 0.
            stop(); //end the task
        }
        // Called in every case; 0 and an empty message mean the upload ran without a recorded
        // failure.
        handler.recordError(errorCode, errorMessage);
    }
}
