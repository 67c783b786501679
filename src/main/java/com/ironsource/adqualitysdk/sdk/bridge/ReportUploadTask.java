/*
 * Performs one upload for ReportSender. runTask calls sendReport, which, while the network monitor
 * reports a connection, issues an HTTP GET. On a 200 reply it passes the body through parseConfig,
 * checks that the result can be encoded in a charset named by a constant, stores it with a
 * timestamp under storeKey, and posts a ResultTask to deliver it to the callback. When the device
 * is offline, or a request fails after the connection dropped, queueFallback registers a
 * ReportConnectionListener that resends on reconnection. A 403 or 404 on a URL containing a
 * constant marker invalidates the report and queues it again through the sender's enqueue.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.nio.charset.Charset;

import org.json.JSONObject;

public final class ReportUploadTask extends Task2 {
    /**
     * Full URL built by ReportSender.send: base URL, path segment and report id.
     */
    public String url;
    public ReportRequest report;
    /**
     * Cache key under which a successful reply is stored, matching the key enqueue reads back.
     */
    public String storeKey;
    public ResultCallback callback;
    /**
     * Owning sender, used for its store, its network monitor and re-enqueueing.
     */
    public final ReportSender sender;

    public ReportUploadTask(ReportSender sender, String url, ReportRequest report, String storeKey, ResultCallback callback) {
        this.sender = sender;
        this.url = url;
        this.report = report;
        this.storeKey = storeKey;
        this.callback = callback;
    }

    @Override
    public final void runTask() {
        stateSeed = (stateIndex+31)%128;
        sendReport(url, report, storeKey, callback);
        stateSeed = (stateIndex+93)%128;
    }

    /**
     * The parameters mirror the fields, and runTask passes exactly those.
     */
    public final void sendReport(String url, ReportRequest report, String storeKey, ResultCallback callback) {
        if (ReportSender.getReporter(sender).getNetworkMonitor().isConnected()) {
            waitForConnection: {
                try {
                    CachedResponse response = HttpRequests.get(url);
                    // Only status 200 counts as success. Any other status, or a null response,
                    // falls through to the checks below.
                    if (response != null && response.getStatus().getCode() == 200) {
                        String rawConfig = HttpRequests.readBody(response);
                        String config = parseConfig(rawConfig);
                        // A config that cannot be encoded in the named charset is reported through
                        // ErrorReporter with the URL, and nothing is stored or delivered.
                        if (!Charset.forName(decodeStringType2(new int[]{},
                                8 - (ViewConfiguration.getScrollBarSize() >> 8)).intern()).newEncoder().canEncode(config)) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            ErrorReporter.report(decodeStringType2(new int[]{},
                                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 7).intern(),
                                    decodeStringType2(new int[]{}, 22 - View.combineMeasuredStates(0, 0)).intern() +
                                    url + decodeStringType2(new int[]{},
                                    23 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern(), null, false);
                            return;
                        }
                        // An empty parsed config ends the upload silently: nothing is stored and
                        // the callback is not called.
                        if (!TextUtils.isEmpty(config)) {
                            // The store is written before the callback is posted, so a caller
                            // reacting to the result already finds the value through enqueue or
                            // hasCached.
                            ReportSender.getStore(sender).putWithTimestamp(storeKey, config);

                            TaskExecutor.post(new ResultTask(callback, storeKey, config));
                            return;
                        }
                        return;
                    }
                    // A failed reply while now offline is parked for reconnection rather than
                    // dropped.
                    if (!ReportSender.getReporter(sender).getNetworkMonitor().isConnected()) {
                        queueFallback(report, callback);
                        break waitForConnection;
                    }
                    // While still online, a null response and any status other than 403 or 404 end
                    // the attempt with no retry and no callback.
                    if (response == null) {
                        return;
                    }
                    if (response.getStatus().getCode() != 403 && response.getStatus().getCode() != 404) {
                        return;
                    }
                    // A 403 or 404 is retried only when the URL contains a constant marker.
                    if (!url.contains(decodeStringType2(new int[]{}, TextUtils.lastIndexOf("", '0', 0) + 5)
                            .intern())) {
                        return;
                    }
                    // The report is invalidated before it is re-enqueued, so the second pass
                    // through enqueue and send works with its updated state.
                    report.invalidate();

                    sender.enqueue(report, callback);
                } catch (Exception e) {
                    // A thrown exception, including a JSONException from parseConfig, becomes a
                    // reconnection retry when offline, and otherwise an ErrorReporter entry with
                    // the URL and the exception.
                    if (!ReportSender.getReporter(sender).getNetworkMonitor().isConnected()) {
                        queueFallback(report, callback);
                        return;
                    }
                    ErrorReporter.report(decodeStringType2(new int[]{},
                            8 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern(),
                            decodeStringType2(new int[]{},
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 33).intern() + url, e, false);
                    return;
                }
                stateIndex = (stateSeed+35)%128;
                return;
            }
            stateSeed = (stateIndex+113)%128;
            return;
        }
        stateSeed = (stateIndex+5)%128;
        // Offline from the start: no request is made and the send waits for the monitor to report
        // a connection.
        queueFallback(report, callback);
        int next = stateIndex + 27;
        stateSeed = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }


    /**
     * The listener keeps this task, the report and the callback. On reconnection it calls
     * sendQueued, which builds a fresh URL and a new task through send.
     */
    public final void queueFallback(ReportRequest report, ResultCallback callback) {
        ReportSender.getReporter(sender).getNetworkMonitor().addListener(new ReportConnectionListener(this, report, callback));
        stateSeed = (stateIndex+39)%128;
    }

    public static int stateIndex = 1;
    public static int stateSeed;
    /**
     * Round-key table read by decodeStringType2. It is cloned per call, so reverseInts never
     * alters this shared copy.
     */
    public static int[] table = {};

    // Decodes an obfuscated string with the block cipher tables
    public static String decodeStringType2(int keys[], int length) {
        // CryptoUtil.stateA, stateB and stateC are shared static fields, so the whole decode holds
        // CryptoUtil.lock.
        synchronized (CryptoUtil.lock) {
            char block[] = new char[4];
            char blockChars[] = new char[keys.length << 1];
            int[] tTable = (int[]) ReportUploadTask.table.clone();
            CryptoUtil.stateA = 0;
            while (CryptoUtil.stateA < keys.length) {
                int key = keys[CryptoUtil.stateA];
                char kc1 = block[0] = (char) (key >> 16);
                char kc2 = block[1] = (char) key;
                char kc3 = block[2] = (char) (keys[CryptoUtil.stateA + 1] >> 16);
                char kc4 = block[3] = (char) keys[CryptoUtil.stateA + 1];
                CryptoUtil.stateB = (kc1 << 16) + kc2;
                CryptoUtil.stateC = (kc3 << 16) + kc4;
                CryptoUtil.reverseInts(tTable);
                int j = 0;
                while (j < 16) {
                    CryptoUtil.stateC = CryptoUtil.tTransform(CryptoUtil.stateB ^= tTable[j]) ^ CryptoUtil.stateC;
                    int tmp = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = tmp;
                    j++;
                }
                int tmp = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = tmp;
                CryptoUtil.stateC = tmp ^ tTable[16];
                CryptoUtil.stateB ^= tTable[17];
                int n = CryptoUtil.stateA;
                n *= 2;
                block[0] = (char) (CryptoUtil.stateB >>> 16);
                block[1] = (char) CryptoUtil.stateB;
                block[2] = (char) (CryptoUtil.stateC >>> 16);
                block[3] = (char) CryptoUtil.stateC;
                CryptoUtil.reverseInts(tTable);
                blockChars[n] = block[0];
                blockChars[n + 1] = block[1];
                blockChars[n + 2] = block[2];
                blockChars[n + 3] = block[3];
                CryptoUtil.stateA += 2;
            }

            return new String(blockChars, 0, length);
        }
    }

    /**
     * Parses the reply as JSON. If the field named by the first constant is missing or empty, the
     * raw string is returned unchanged. Otherwise two more fields are read and Clock.decode
     * combines them with that value and ReportSender's key. Input that is not JSON throws a
     * JSONException, which rethrow passes on unchanged to the catch in sendReport.
     */
    public static String parseConfig(String configString) {

        try {
            JSONObject json = new JSONObject(configString);
            String seed = json.optString(decodeStringType2(new int[]{},
                    (byte) KeyEvent.getModifierMetaStateMask() + 4).intern());
            if (TextUtils.isEmpty(seed)) {
                int next = stateIndex + 5;
                stateSeed = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return configString;
            }
            String firstValue = json.optString(decodeStringType2(new int[]{},
                    (ViewConfiguration.getTouchSlop() >> 8) + 2).intern());
            String secondValue = json.optString(decodeStringType2(new int[]{}, Color.blue(0) + 4).intern());
            String result = Clock.decode(seed, ReportSender.getKey(), firstValue, secondValue);
            int next = stateIndex + 31;
            stateSeed = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }

}
