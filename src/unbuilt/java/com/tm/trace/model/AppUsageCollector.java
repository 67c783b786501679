/*
 * Reports per-app data usage for mobile and Wi-Fi, and forwards the other UsageTracker calls to a
 * DataTrace that it registers as a trace listener. On each appendReport it queries traffic buckets
 * from stored checkpoints up to the current counter and combines them with buckets held in the
 * TrafficDatabase. It then writes the newest tail back, optionally adds hourly uid 1 buckets taken
 * from the DataTrace, and appends everything as one JSON object. Checkpoints keeps the query start
 * times between calls and mirrors each change into AppPrefs, where the next Checkpoints reads
 * them.
 */
package com.tm.trace.model;

import android.content.Context;

import com.tm.config.CoreMediator;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.flags.FeatureFlags;
import com.tm.json.JsonObject2;
import com.tm.prefs.AppPrefs;
import com.tm.trace.TrafficSnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AppUsageCollector implements UsageTracker {
    private final Context context;
    private DataTrace state;
    private final TrafficDatabase sink;
    private final Checkpoints marks;
    private final TrafficStatsReader store;
    /**
     * The first pair gates the per-app queries; the hourly pair gates collectHourly and also
     * drives two DataTrace tracking flags.
     */
    private boolean mobileAvailable;
    private boolean wifiAvailable;
    private boolean trackMobileHourly;
    private boolean trackWifiHourly;

    /**
     * Query start points: the newest bucket end already read for mobile and for Wi-Fi, and the
     * time of the last finished report; each is read from AppPrefs with the current counter passed
     * as the default.
     */
    final class Checkpoints {
        long wifiTs;
        long mobileTs;
        long lastSync;

        Checkpoints() {
            long ts = SystemInfo.getPrimaryCounter();
            this.mobileTs = AppPrefs.getAppUsageMobileQueryTs(ts);
            this.wifiTs = AppPrefs.getAppUsageWifiQueryTs(ts);
            this.lastSync = AppPrefs.getAppUsageQueryTs(ts);
        }
    }

    /**
     * Returns the largest bucket end, or the fallback when the list is empty or no end exceeds -1;
     * e.g. ends of 100 and 250 give 250.
     */
    private static long latestTimestamp(List<TrafficStatsReader.TrafficBucket> buckets, long fallback) {
        long max = -1;
        for (TrafficStatsReader.TrafficBucket bucket : buckets) {
            if (bucket.endTime > max) {
                max = bucket.endTime;
            }
        }
        return max == -1 ? fallback : max;
    }

    /**
     * A missing uid gets a fresh counter with foreground and tracked false, stored so later
     * buckets of that uid add to it.
     */
    static TrafficCounter getOrCreateCounter(HashMap<Integer, TrafficCounter> map, TrafficStatsReader.TrafficBucket bucket) {
        TrafficCounter counter = map.get(bucket.uid);
        if (counter == null) {
            counter = new TrafficCounter(bucket.uid, false, false);
            map.put(counter.uid, counter);
        }
        return counter;
    }


    // Moves the split records of uid 1 that match the given type into hourly buckets.
    private void collectHourly(long startTs, long endTs, int type, List<TrafficStatsReader.TrafficBucket> buckets) {
        // Runs before the copies are taken, so the entries read below are those left after the
        // split.
        this.state.splitTraffic();
        // Copies of the map and of uid 1's list keep the removals below off the DataTrace's own
        // list; a missing uid 1 entry throws NullPointerException.
        Map<Integer, UidTrace> traces = new HashMap<>(this.state.traces);
        List<UsageRecord> records = new ArrayList<>(traces.get(1).entries);
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(startTs);
        truncateToHour(cal);
        Calendar end = GregorianCalendar.getInstance();
        end.setTimeInMillis(endTs);
        // The end is pushed one hour past endTs before truncating, so the hour containing endTs is
        // still visited; e.g. a start of 10:20 and an end of 12:05 walk 10:00, 11:00 and 12:00.
        end.add(Calendar.HOUR_OF_DAY, 1);
        truncateToHour(end);
        while (cal.getTimeInMillis() < end.getTimeInMillis()) {
            long bucketStart = cal.getTimeInMillis();
            long bucketEnd = bucketStart + 3600000;
            Iterator<UsageRecord> it = records.iterator();
            while (it.hasNext()) {
                UsageRecord record = it.next();
                // The upper bound is inclusive, so a record starting exactly on the hour matches
                // the earlier bucket; removing it stops the next hour from counting it again.
                boolean inBucket = record.startTime >= bucketStart && record.startTime <= bucketEnd && record.split;
                // Type 0 takes background records and type 1 all others; each match becomes its
                // own bucket, so two records in one hour yield two buckets.
                if (inBucket && ((type == 0 && record.background) || (type == 1 && !record.background))) {
                    long rx = record.getRx();
                    long tx = record.getTx();
                    boolean record_roaming = record.roaming;
                    buckets.add(new TrafficStatsReader.BucketWithDisplay(1, bucketStart, bucketEnd, rx, tx, record_roaming));
                    it.remove();
                }
            }
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    private static void truncateToHour(Calendar cal) {
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private AppUsageCollector(Context context, DataTrace state, TrafficDatabase sink) {
        this.marks = new Checkpoints();
        this.store = new TrafficStatsReader();
        this.mobileAvailable = false;
        this.wifiAvailable = false;
        this.trackMobileHourly = false;
        this.trackWifiHourly = false;
        this.context = context;
        this.state = state;
        this.sink = sink;
        // Without capabilities no flag is read, so all four features stay off and both app lists
        // stay empty.
        if (CoreMediator.getCapabilities() != null) {
            this.mobileAvailable = FeatureFlags.isDataAppsMobile();
            this.wifiAvailable = FeatureFlags.isDataAppsWifi();
            this.trackMobileHourly = FeatureFlags.isDataTotalMobile();
            this.trackWifiHourly = FeatureFlags.isDataTotalWifi();
        }
        // trackTethering and trackUid follow the hourly mobile and Wi-Fi flags, while trackTotal
        // and trackMobile are always turned off.
        this.state.trackTotal = false;
        this.state.trackMobile = false;
        this.state.trackTethering = this.trackMobileHourly;
        this.state.trackUid = this.trackWifiHourly;
        // The DataTrace itself, not this collector, is registered as the listener.
        CoreMediator.instance.getSensorRegistry().traceListeners.register(this.state);
    }

    public AppUsageCollector(Context context, TrafficDatabase database) {
        this(context, new DataTrace(), database);
    }

    @Override
    public final TrafficSnapshot getUsage(Calendar calendar) {
        return this.state.getUsage(calendar);
    }

    @Override
    public final void start() {
        this.state.start();
    }

    @Override
    public final void update(int type, boolean roaming) {
        this.state.update(type, roaming);
    }

    @Override
    public final void serialize(TrafficDatabase database) throws Exception {
        this.state.serialize(database);
    }

    @Override
    public final synchronized void appendReport(StringBuilder stringBuilder) {
        // The old checkpoints are captured before they advance, so the queries, the hourly range
        // and the JSON startTs all use the previous values.
        long now = SystemInfo.getPrimaryCounter();
        long mobileTs = this.marks.mobileTs;
        long wifiTs = this.marks.wifiTs;
        String subscription = PlatformRegistry.dataRoaming().getSubscriptionId();
        List<TrafficStatsReader.TrafficBucket> mobileApps = new ArrayList<>();
        if (this.mobileAvailable) {
            // After this query the checkpoint moves to the newest bucket end, in memory and in
            // AppPrefs, or stays where it was if no bucket came back.
            List<TrafficStatsReader.TrafficBucket> fetched = TrafficStatsReader.queryBuckets(mobileTs, now, subscription);
            long maxTs = latestTimestamp(fetched, mobileTs);
            this.marks.mobileTs = maxTs;
            AppPrefs.setAppUsageMobileQueryTs(maxTs);
            // The merge gets the previous report time, because lastSync only advances at the end
            // of this method.
            mobileApps = UsageMerger.mergeRecords(fetched, this.sink.getAppDataBuckets(TrafficDatabase.Technology.MOBILE), mobileTs, this.marks.lastSync);
            // A second query from the new checkpoint to now is merged by uid, added to the report,
            // and written to the sink for mobile.
            List<TrafficStatsReader.TrafficBucket> merged = TrafficStatsReader.mergeByUid(TrafficStatsReader.queryBucketList(maxTs, now, subscription));
            mobileApps.addAll(merged);
            this.sink.replaceAppDataBuckets(merged, TrafficDatabase.Technology.MOBILE);
        }
        // Hourly buckets are appended even when per-app data is off, and then they are the only
        // entries in the list.
        if (this.trackMobileHourly) {
            collectHourly(mobileTs, now, 0, mobileApps);
        }
        List<TrafficStatsReader.TrafficBucket> wifiApps = new ArrayList<>();
        // Same sequence as mobile, but with no subscription id and with the Wi-Fi query methods
        // and sink technology.
        if (this.wifiAvailable) {
            List<TrafficStatsReader.TrafficBucket> fetched = TrafficStatsReader.queryUidBuckets(wifiTs, now);
            long maxTs = latestTimestamp(fetched, wifiTs);
            this.marks.wifiTs = maxTs;
            AppPrefs.setAppUsageWifiQueryTs(maxTs);
            wifiApps = UsageMerger.mergeRecords(fetched, this.sink.getAppDataBuckets(TrafficDatabase.Technology.WIFI), wifiTs, this.marks.lastSync);
            List<TrafficStatsReader.TrafficBucket> merged = TrafficStatsReader.mergeByUid(TrafficStatsReader.queryMobileBuckets(maxTs, now));
            wifiApps.addAll(merged);
            this.sink.replaceAppDataBuckets(merged, TrafficDatabase.Technology.WIFI);
        }
        if (this.trackWifiHourly) {
            collectHourly(wifiTs, now, 1, wifiApps);
        }
        UsageSnapshot snapshot = new UsageSnapshot();
        snapshot.mobileTs = mobileTs;
        snapshot.mobileEnd = now;
        snapshot.subId = subscription;
        snapshot.mobileBuckets = mobileApps;
        snapshot.wifiTs = wifiTs;
        snapshot.wifiEnd = now;
        snapshot.wifiBuckets = wifiApps;
        UsageSnapshot snap = snapshot;
        JsonObject2 root = new JsonObject2();
        JsonObject2 appUsage = new JsonObject2().put("version", 1L);
        JsonObject2 queries = new JsonObject2();
        JsonObject2 mobileQuery = new JsonObject2()
                .put("type", 0L);
        // Only the mobile query carries the subscription id; type 0 is mobile and type 1 is Wi-Fi,
        // the same codes collectHourly uses.
        mobileQuery.add("subscriptionId", snap.subId);
        mobileQuery = mobileQuery.putFormatted("startTs", snap.mobileTs)
                .putFormatted("endTs", snap.mobileEnd);
        mobileQuery.add("apps", UsageSnapshot.toJson(snap.mobileBuckets));
        queries.add("query", mobileQuery);

        JsonObject2 wifiQuery = new JsonObject2()
                .put("type", 1L)
                .putFormatted("startTs", snap.wifiTs)
                .putFormatted("endTs", snap.wifiEnd);
        wifiQuery.add("apps", UsageSnapshot.toJson(snap.wifiBuckets));
        queries.add("query", wifiQuery);
        appUsage.add("queries", queries);

        root.add("AppUsage", appUsage);
        stringBuilder.append(root.toString());
        // Set only after the report text is appended, so an exception earlier in this method
        // leaves the previous report time in place.
        this.marks.lastSync = now;
        AppPrefs.setAppUsageQueryTs(now);
    }

    @Override
    public final void markForeground(ArrayList<Integer> uids, long timestamp, boolean roaming) {
        this.state.markForeground(uids, timestamp, roaming);
    }

    @Override
    public final void setCollecting(boolean flag) {
        this.state.sampling = flag;
    }

    @Override
    public final void flush2() {
        this.state.flush2();
    }

    /**
     * Always 0 here, as is getTxBytes.
     */
    @Override
    public final long getRxBytes() {
        return 0;
    }

    @Override
    public final long getTxBytes() {
        return 0;
    }

    @Override
    public final boolean isReady() {
        return this.state.isReady();
    }

    /**
     * Clears only the DataTrace snapshot map; flush2 is forwarded separately.
     */
    @Override
    public final void flush() {
        this.state.tracesSnapshot.clear();
    }

    @Override
    public final void attach(TrafficDatabase trafficDatabase) {
        this.state.attach(trafficDatabase);
    }

    @Override
    public final String getVersionName() {
        return "AppData";
    }
}
