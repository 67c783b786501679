/*
 * Carries one report's query windows and bucket lists, and turns a bucket list into JSON grouped
 * by uid. Apps are named from the installed package list. Names are gathered only for uids that
 * have buckets, and fixed entries for uids 1, -4 and -5 are always added.
 */
package com.tm.trace.model;

import android.content.pm.PackageManager;

import com.tm.config.CoreMediator;
import com.tm.db.TrafficNames;
import com.tm.device2.PlatformRegistry;
import com.tm.json.JsonObject2;
import com.tm.trace.packages.PackageInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UsageSnapshot {

    long wifiTs;
    long mobileTs;
    long wifiEnd;
    long mobileEnd;
    String subId;
    List<TrafficStatsReader.TrafficBucket> mobileBuckets;
    List<TrafficStatsReader.TrafficBucket> wifiBuckets;

    /**
     * Groups buckets by uid, keeping each uid's buckets in input order.
     */
    static HashMap<Integer, List<TrafficStatsReader.TrafficBucket>> groupByUid(List<TrafficStatsReader.TrafficBucket> buckets) {
        HashMap<Integer, List<TrafficStatsReader.TrafficBucket>> map = new HashMap<Integer, List<TrafficStatsReader.TrafficBucket>>();
        for (TrafficStatsReader.TrafficBucket bucket : buckets) {
            if (!map.containsKey(bucket.uid)) {
                map.put(bucket.uid, new ArrayList<>());
            }
            map.get(bucket.uid).add(bucket);
        }
        return map;
    }

    static final class AppInfo {
        int uid;
        String name;
        String packageName;

        AppInfo(int uid, String name, String packageName) {
            this.uid = uid;
            this.name = name;
            this.packageName = packageName;
        }
    }

    /**
     * Returns an empty name for a null entry or when the lookup throws; uids that TrafficNames
     * knows get its description instead of the package's app name.
     */
    private static String appLabel(PackageInfos.PackageEntry entry) {
        if (entry == null) {
            return "";
        }
        try {
            return TrafficNames.isKnownTraffic(entry.uid)
                    ? TrafficNames.getTrafficDescription(entry.uid)
                    : PlatformRegistry.packages().getPackageInfo(entry.packageName, PackageManager.GET_META_DATA).appName;
        } catch (Exception e) {
            return "";
        }
    }

    static JsonObject2 toJson(List<TrafficStatsReader.TrafficBucket> buckets) {
        JsonObject2 result = new JsonObject2();
        HashMap<Integer, List<TrafficStatsReader.TrafficBucket>> bucketsByUid = groupByUid(buckets);
        Set<Integer> uidSet = bucketsByUid.keySet();
        Map<Integer, UsageSnapshot.AppInfo> appInfo = new HashMap<>();
        // Only installed packages whose uid has buckets get an entry, so a uid with buckets but no
        // matching package is left out of the output.
        for (PackageInfos.PackageEntry entry : CoreMediator.instance.signalCollector.getPackages()) {
            int uid = entry.uid;
            if (uidSet.contains(uid)) {
                appInfo.put(uid, new UsageSnapshot.AppInfo(entry.uid, appLabel(entry), entry.packageName));
            }
        }
        final int TRAFFIC_TOTAL = 1;
        // These three entries are added unconditionally and replace any package entry for the same
        // uid; when no bucket has such a uid, its bucket list is null.
        appInfo.put(TRAFFIC_TOTAL, new UsageSnapshot.AppInfo(TRAFFIC_TOTAL, "Total Traffic", "Total Traffic"));
        appInfo.put(-4, new UsageSnapshot.AppInfo(-4,
                TrafficNames.getTrafficDescription(-4),
                TrafficNames.getTrafficName(null, -4)));
        appInfo.put(-5, new UsageSnapshot.AppInfo(-5,
                TrafficNames.getTrafficDescription(-5),
                TrafficNames.getTrafficName(null, -5)));
        for (Integer uid : appInfo.keySet()) {
            UsageSnapshot.AppInfo info = appInfo.get(uid);
            List<TrafficStatsReader.TrafficBucket> bucketList = bucketsByUid.get(uid);
            JsonObject2 appJson = new JsonObject2()
                    .put("uid", info.uid);
            appJson.add("name", info.name);
            appJson.add("package", info.packageName);
            // Each app object is added under the key "app" with its own bucket list.
            result.add("app", appJson.put("buckets", bucketList));
        }
        return result;
    }
}
