/*
 * Reports per-uid received and transmitted byte counts, picking a source by platform level. On API
 * 18 it reads the /proc/uid_stat tcp_rcv and tcp_snd files through channels kept open across
 * calls. On API 24+, or when the location helper reports no foreign traffic, it sums NetworkStats
 * buckets for the current day; otherwise it asks TrafficStats directly. Both cached paths fill the
 * shared rxSnapshot and txSnapshot arrays keyed by uid, and return -1 when a uid has no entry or
 * no snapshot exists. The timestamp argument acts as a cache key for both paths.
 */
package com.tm.config;

import android.app.usage.NetworkStats;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.NetworkStatsProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Utility class for application TX and RX bytes.
 */
public final class TrafficStatsReader {

    /**
     * Guards stats refreshes only; readers never take it, and refreshIfDue uses tryLock, so a
     * contended caller skips the refresh and reads whatever snapshot is current.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Keys are uids parsed from /proc/uid_stat directory names; null before openChannels runs or
     * after a failed listing.
     */
    private static SparseArray<FileChannel> rxChannels;
    private static SparseArray<FileChannel> txChannels;

    /**
     * Written by both the file path and the stats path, so the contents come from whichever path
     * ran last.
     */
    private static SparseArray<Long> rxSnapshot;
    private static SparseArray<Long> txSnapshot;

    // timestamps for caching the values
    private static long rxCacheKey;
    /**
     * Timestamp of the last file-based read; a different ts forces a re-read.
     */
    private static long txCacheKey;
    /**
     * Timestamp of the last stats refresh, compared by absolute difference so a clock moving
     * backwards also triggers a refresh.
     */
    private static long lastRefresh;

    /**
     * Uses the primary counter as ts, so the cache key changes with each call whose counter
     * differs.
     */
    public static Long getRxBytes(int uid) {
        return readBytes(uid, SystemInfo.getPrimaryCounter(), true);
    }

    public static Long getRxBytes(int uid, long ts) {
        return readBytes(uid, ts, true);
    }

    private static Long readBytes(int uid, long ts, boolean rx) {
        // API 18 is tested first, so that level always uses the file channels even if the second
        // condition would hold.
        if (Build.VERSION.SDK_INT == 18) {
            return rx ? getRxFromSnapshot(uid, ts) : getTxFromSnapshot(uid, ts);
        } else if (Build.VERSION.SDK_INT >= 24
                || CoreMediator.getLocationHelper().hasNoForeignTraffic(false)) {
            return rx ? getRxFromStats(uid, ts) : getTxFromStats(uid, ts);
        } else {
            // Uncached; each call queries TrafficStats and the ts argument is ignored.
            return rx ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid);
        }
    }

    // ── channel management ────────────────────────────────────────────────────

    static void openChannels() {
        SparseArray<FileChannel> rc = null;
        SparseArray<FileChannel> tc = null;
        File proc = new File("/proc/uid_stat/");
        String[] procList = proc.list();

        if (procList != null) {
            rc = new SparseArray<>(procList.length);
            tc = new SparseArray<>(procList.length);

            // A failure for one uid is reported and the loop continues; if tcp_rcv opened but
            // tcp_snd failed, that uid has an rx channel and no tx channel.
            for (String uid : procList) {
                try {
                    File uidDir = new File("/proc/uid_stat/".concat(String.valueOf(uid)));
                    File file = new File(uidDir, "tcp_rcv");
                    FileChannel fc = new FileInputStream(file).getChannel();
                    rc.append(Integer.parseInt(uid), fc);

                    file = new File(uidDir, "tcp_snd");
                    fc = new FileInputStream(file).getChannel();
                    tc.append(Integer.parseInt(uid), fc);
                } catch (Exception e) {
                    CoreMediator.reportException(e);
                }
            }
        }

        // Old channels are closed only after the new set is opened, then swapped in; a null
        // listing leaves both fields null, so the next read calls openChannels again.
        closeChannels();

        rxChannels = rc;
        txChannels = tc;
    }

    private static void refreshIfDue(long ts) {
        if (lock.tryLock()) {
            try {
                // Example: lastRefresh 10000 and ts 11500 gives delta 1500, no refresh; ts 12500
                // gives 2500, so it refreshes and stores 12500.
                final long delta = Math.abs(ts - lastRefresh);
                if (delta > 2000L) {
                    lastRefresh = ts;
                    refreshFromStats();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private static void accumulate(NetworkStats stats) {
        final NetworkStats.Bucket b = new NetworkStats.Bucket();

        // Buckets with the same absolute uid are summed, so the snapshot holds one total per uid.
        while (stats != null && stats.hasNextBucket()) {
            boolean next = stats.getNextBucket(b);
            int uid = Math.abs(b.getUid());

            if (next) {
                addTo(rxSnapshot, uid, b.getRxBytes());
                addTo(txSnapshot, uid, b.getTxBytes());
            }
        }
    }

    /**
     * Appends for a new uid and adds to the stored value otherwise.
     */
    private static void addTo(SparseArray<Long> a, int uid, long rx) {
        if (a.indexOfKey(uid) < 0) {
            a.append(uid, rx);
        } else {
            a.put(uid, a.get(uid, 0L) + rx);
        }
    }

    public static Long getTxBytes(int uid) {
        return readBytes(uid, SystemInfo.getPrimaryCounter(), false);
    }

    public static Long getTxBytes(int uid, long ts) {
        return readBytes(uid, ts, false);
    }

    static void closeChannels() {
        // The field is cleared before closing, and each close failure is reported separately so
        // the remaining channels still close.
        SparseArray<FileChannel> c = rxChannels;
        rxChannels = null;
        if (c != null) {
            for (int i = 0; i < c.size(); i++) {
                try {
                    FileChannel channel = c.valueAt(i);
                    if (channel != null) {
                        channel.close();
                    }
                } catch (Exception e) {
                    CoreMediator.reportException(e);
                }
            }
        }
        c = txChannels;
        txChannels = null;
        if (c != null) {
            for (int i = 0; i < c.size(); i++) {
                FileChannel channel = c.valueAt(i);
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception e) {
                        CoreMediator.reportException(e);
                    }
                }
            }
        }
    }

    // ── network stats snapshots ──────────────────────────────────────────────

    private static Long getRxFromStats(int uid, long ts) {
        refreshIfDue(ts);
        SparseArray<Long> snapshot = rxSnapshot;
        // Returns -1 for a uid absent from the snapshot or when no refresh has produced one.
        return snapshot != null ? snapshot.get(uid, -1L) : -1L;
    }

    private static void refreshFromStats() {
        if (PlatformRegistry.getSdkVersion() >= 23
                && CoreMediator.getLocationHelper().hasNetworkUsageAccess()) {

            // The window is the whole day of the current primary counter, not of the caller's ts.
            final long ts = SystemInfo.getPrimaryCounter();
            final long end = DateUtil.endOfDay(ts);
            final long start = DateUtil.startOfDay(ts);
            final String id = PlatformRegistry.roaming().getSubscriberId();

            try {
                NetworkStatsProxy nsm = PlatformRegistry.networkStats();
                // Fresh empty arrays are installed before querying, so reads during a query may
                // get -1; on an exception the arrays keep the partial sums gathered so far.
                rxSnapshot = new SparseArray<>();
                txSnapshot = new SparseArray<>();

                NetworkStats stats = nsm.query(0, id, start, end);
                if (stats != null) {
                    accumulate(stats);
                    stats.close();
                }

                // Accumulated into the same arrays, so each uid's total is the sum of both query
                // results.
                stats = nsm.query(1, "", start, end);
                if (stats != null) {
                    accumulate(stats);
                    stats.close();
                }
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
    }

    private static SparseArray<Long> readRxSnapshot() {
        // Holds at most 20 bytes: up to 19 digits plus one trailing byte.
        final ByteBuffer bb = ByteBuffer.allocateDirect(20);
        final SparseArray<Long> bundle = new SparseArray<>();

        // Opens channels lazily on the first read or after a failed listing.
        if (rxChannels == null || rxChannels.size() == 0) {
            openChannels();
        }

        SparseArray<FileChannel> channels = rxChannels;
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                try {
                    FileChannel channel = channels.valueAt(i);
                    if (channel != null && channel.isOpen()) {
                        // Rewinds so each read returns the current counter rather than end of
                        // file.
                        channel.position(0);

                        int nbRead = channel.read(bb);
                        final byte[] array = bb.array();

                        // Drops the last byte read and parses the rest as a decimal long.
                        String s = new String(array, 0, nbRead - 1);
                        long value = Long.parseLong(s);

                        ((Buffer) bb).clear();
                        // Keyed by the channel's uid, so the snapshot has an entry only for uids
                        // whose file was read and parsed.
                        bundle.put(channels.keyAt(i), value);
                    }
                } catch (IOException e) {
                    CoreMediator.reportException(e);
                }
            }
        }
        return bundle;
    }

    private static Long getTxFromStats(int uid, long ts) {
        refreshIfDue(ts);
        SparseArray<Long> snapshot = txSnapshot;
        // Same lookup as the rx side, on the tx snapshot.
        return snapshot != null ? snapshot.get(uid, -1L) : -1L;
    }

    /**
     * Mirrors readRxSnapshot over the tcp_snd channels.
     */
    private static SparseArray<Long> readTxSnapshot() {
        final ByteBuffer bb = ByteBuffer.allocateDirect(20);
        final SparseArray<Long> bundle = new SparseArray<>();

        if (txChannels == null || txChannels.size() == 0) {
            openChannels();
        }

        SparseArray<FileChannel> channels = txChannels;
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                try {
                    FileChannel channel = channels.valueAt(i);
                    if (channel != null && channel.isOpen()) {
                        channel.position(0);

                        int nbRead = channel.read(bb);
                        final byte[] array = bb.array();

                        String s = new String(array, 0, nbRead - 1);
                        long value = Long.parseLong(s);

                        ((Buffer) bb).clear();
                        bundle.put(channels.keyAt(i), value);
                    }
                } catch (IOException e) {
                    CoreMediator.reportException(e);
                }
            }
        }
        return bundle;
    }

    // ── /proc/uid_stat snapshot helpers (API 18) ─────────────────────────────

    private static Long getRxFromSnapshot(int uid, long ts) {
        // Re-reads all uid files only when ts changes; repeated calls with the same ts reuse the
        // snapshot.
        if (rxCacheKey != ts) {
            rxSnapshot = readRxSnapshot();
            rxCacheKey = ts;
        } else if (rxSnapshot == null) {
            rxCacheKey = ts;
        }
        SparseArray<Long> snapshot = rxSnapshot;
        return snapshot != null ? snapshot.get(uid, -1L) : -1L;
    }

    private static Long getTxFromSnapshot(int uid, long ts) {
        // Same caching as the rx side, with its own key, so rx and tx re-read independently.
        if (txCacheKey != ts) {
            txSnapshot = readTxSnapshot();
            txCacheKey = ts;
        } else if (txSnapshot == null) {
            txCacheKey = ts;
        }
        SparseArray<Long> snapshot = txSnapshot;
        return snapshot != null ? snapshot.get(uid, -1L) : -1L;
    }
}
