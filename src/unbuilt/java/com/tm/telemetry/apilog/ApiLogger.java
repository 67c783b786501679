/*
 * Records API calls as JSON event entries in the app file ro_logs.dat and later drains that file
 * into a text report. The three convenience log methods funnel into logTaggedCallWithDuration. It
 * checks that logging is enabled, builds an EventLogEntry, encodes it under the apilogs tag and
 * writes it, stopping once the count reaches 1000. dumpLogs reads and deletes the file, resets the
 * count and wraps the entries in APILogs{...}. Both paths share the static logCount and the lock.
 */
package com.tm.telemetry.apilog;

import android.content.Context;
import android.os.SystemClock;

import com.tm.config.CoreMediator;
import com.tm.db.FileStorage;
import com.tm.flags.FeatureFlags;
import com.tm.json.JsonObject2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class ApiLogger {

    static int logCount = -1;
    private static ReentrantLock lock = new ReentrantLock();

    static LogPrefs logPrefs = new LogPrefs();

    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Passing the start as the end timestamp gives the entry a duration of 0.
     */
    public synchronized static void logCall(String category, String method, long startTimestamp) {
        logTaggedCallWithDuration(category, method, null, startTimestamp, startTimestamp);
    }

    public synchronized static void logCallWithDuration(String category, String method, long startTimestamp, long endTimestamp) {
        logTaggedCallWithDuration(category, method, null, startTimestamp, endTimestamp);
    }

    public synchronized static void logTaggedCall(String category, String method, String extra, long timestamp) {

        logTaggedCallWithDuration(category, method, extra, timestamp, timestamp);
    }

    public synchronized static void logTaggedCallWithDuration(String category, String method, String extra, long startTimestamp, long endTimestamp) {

        try {
            if (!isLoggingEnabled()) {
                return;
            }

            long duration = 0;

            // A duration is kept only when the start is positive and before the end; otherwise it
            // is 0.
            if (endTimestamp > startTimestamp && startTimestamp > 0) {
                duration = endTimestamp - startTimestamp;
            }

            // Start times are elapsedRealtime values, so the age of the call is subtracted from
            // wall-clock time. A start of 90,000 with elapsedRealtime now at 95,000 gives d =
            // 5,000 and a timestamp 5 seconds before currentTimeMillis.
            long d = startTimestamp > 0 ? SystemClock.elapsedRealtime() - startTimestamp : 0;
            long timestamp = System.currentTimeMillis() - d;

            String message = extra == null ? method : method + "#" + extra;
            EventLogEntry entry = new EventLogEntry(EventLogEntry.EventType.API_CALL, timestamp, category, message, duration);

            // A count of -1 means the stored count is not loaded yet. It is read once from the
            // shared preferences named by the config key core.logprefs.name, default ro_core_logs.
            if (logCount < 0) {

                if (LogPrefs.preferences == null) {

                    String logName = CoreMediator.getConfig().getString2("core.logprefs.name", "ro_core_logs");
                    LogPrefs.preferences = CoreMediator.instance.appContext.getSharedPreferences(logName, Context.MODE_PRIVATE);
                }

                logCount = LogPrefs.preferences.getInt("KEY_LOG_COUNT", 0);
            }

            // No more entries are written once 1000 are counted, until dumpLogs resets the count.
            if (logCount >= 1000) {
                return;
            }

            try {

                // The lock serialises file writes with dumpLogs, which is not synchronized on the
                // class.
                lock.lock();

                JsonObject2 root = new JsonObject2();
                entry.writeTo(root);

                // Each entry is the JSON text of an object holding the event under "e", encoded
                // under the apilogs tag; nothing is written if encoding returns null.
                byte[] result = FileStorage.encodeEntry("apilogs".getBytes(), root.toString().getBytes());
                if (result != null) {
                    FileStorage.writeAppFile(result, "ro_logs.dat");
                }

                LogPrefs.saveLogCount(logCount++);

            } catch (Exception e) {
                CoreMediator.reportException(e);
            } finally {
                lock.unlock();
            }

        } catch (Exception e) {
            CoreMediator.reportException(e);
        }

    }

    /**
     * Appends the stored entries to root as APILogs{v{2}...} and deletes the file. If logging is
     * off and entries were counted, the file is deleted and nothing is appended.
     */
    public static void dumpLogs(StringBuilder root) {

        try {

            lock.lock();

            HashMap<String, ByteArrayOutputStream> entries;

            if (isLoggingEnabled() || logCount <= 0) {

                byte[] result = FileStorage.readAndDelete("ro_logs.dat");

                if (result != null && result.length != 0) {
                    entries = FileStorage.readEntries(result);
                } else {
                    entries = null;
                }

                // When nothing is stored, root is left untouched and the count is not reset.
                if (entries == null || entries.isEmpty()) {
                    return;
                }

                try {
                    // ReentrantLock lets the same thread take the lock a second time; the finally
                    // below releases this hold only, and the outer finally releases the first one.
                    lock.lock();

                    logCount = 0;
                    LogPrefs.saveLogCount(logCount);

                } catch (Exception e) {
                    CoreMediator.reportException(e);
                }finally {
                    lock.unlock();
                }
            } else {
                FileStorage.readAndDelete("ro_logs.dat");
                return;
            }

            Set<Map.Entry<String, ByteArrayOutputStream>> kvs = entries.entrySet();

            root.append("APILogs{");

            StringBuilder sb = new StringBuilder();
            sb.append('v').append("{2}");

            root.append(sb);

            for (Map.Entry<String, ByteArrayOutputStream> c : kvs) {
                // Each value is appended through its toString, in the map's iteration order.
                root.append(c.getValue());
            }

            root.append("}");

        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            lock.unlock();
        }
    }

    // Logging is active without capabilities, otherwise it follows the log server flag
    private static boolean isLoggingEnabled() {

        if (CoreMediator.getCapabilities() == null) {
            return true;
        }

        return FeatureFlags.isLogServer();
    }
}
