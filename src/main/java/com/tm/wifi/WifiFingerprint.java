/*
 * Keeps the signal levels of the two latest WiFi scans, keyed by BSSID, and scores how much they
 * differ. Each update turns the current map into a deep-copied previous map and rebuilds the
 * current map from the new scan, so computeSimilarity always compares the two most recent updates.
 * Levels are stored as absolute RSSI clamped to 40..150, so a smaller number means a stronger
 * signal. The score is the mean per-AP divergence times 2000, rounded to a long, and identical
 * scans score 0.
 */
package com.tm.wifi;

import android.net.wifi.ScanResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class computes a fingerprint for the WiFi scenario. The WiFi scenario contains the availability and strength of
 * the WiFi APs you can see at a given time.
 *
 * Two consecutive scenarios are compared by summing up, over all APs seen in either scenario, the divergence of each
 * AP's normalized signal strength in both scenarios from the mean of the two.
 *
 */

final class WifiFingerprint {

    /**
     * Clamp bounds for stored levels. minLevel is also the numerator that turns a level into a
     * weight in (0, 1]: level 40 gives 1 and level 150 gives about 0.267.
     */
    private final int minLevel = 40;
    private final int maxLevel = 150;

    private HashMap<String, ApSignal> currentSignals = null;
    private HashMap<String, ApSignal> previousSignals = null;

    /**
     * One AP's clamped level. The one-argument constructor gives an AP that is missing from a scan
     * the weakest level, 150.
     */
    final class ApSignal {
        private String bssid;
        int level;
        private final int defaultLevel = 150;


        public ApSignal(String bssid) {
            this.bssid = bssid;
            this.level = defaultLevel;
        }

        public ApSignal(String bssid, int level) {
            this.bssid = bssid;
            if (level < minLevel) {
                this.level = minLevel;
            } else if (level > maxLevel) {
                this.level = maxLevel;
            } else {
                this.level = level;
            }
        }

        @Override
        public final String toString() {
            // Prints nothing for an AP whose level equals the default, and that includes a
            // measured level clamped to 150.
            if (this.bssid != null && level != defaultLevel) {
                return this.bssid + "#" + this.level + "#";
            } else {
                return "";
            }
        }
    }

    /**
     * Number of distinct BSSIDs in the latest scan. Duplicates collapse because the map keeps one
     * entry per BSSID.
     */
    long apCount = 0;

    /**
     * Cached ln 2, used to turn natural logarithms into base-2 ones.
     */
    private final double log2;

    public WifiFingerprint(List<ScanResult> scanResults) {
        this.log2 = Math.log(2.0D);

        this.currentSignals = new HashMap<>();
        // On the first update the current map is empty, so previousSignals becomes an empty map.
        // It stays null when scanResults is null.
        this.update(scanResults);
    }

    /**
     * Builds new ApSignal objects, so later changes to the current map do not reach the previous
     * snapshot. The levels are already in range, so clamping them again leaves them unchanged.
     */
    private HashMap<String, ApSignal> copySignals(HashMap<String, ApSignal> sourceSignals) {
        if (sourceSignals == null) return null;

        HashMap<String, ApSignal> copy = new HashMap<>();
        for (String bssid : sourceSignals.keySet()) {
            copy.put(bssid, new ApSignal(bssid, sourceSignals.get(bssid).level));
        }

        return copy;
    }

    /**
     * Returns a new set that holds every key of both inputs once, without modifying either input.
     */
    private static Set<String> union(Set<String> set1, Set<String> set2) {
        HashSet<String> result = new HashSet<>();
        Iterator iterator = set1.iterator();

        String str;
        while (iterator.hasNext()) {
            str = (String) iterator.next();
            result.add(str);
        }

        iterator = set2.iterator();

        while (iterator.hasNext()) {
            str = (String) iterator.next();
            if (!result.contains(str)) {
                result.add(str);
            }
        }

        return result;
    }

    final void update(List<ScanResult> scanResults) {
        // A null scan is ignored, and both snapshots and apCount stay as they were.
        if (scanResults == null) return;
        this.previousSignals = null;
        this.previousSignals = this.copySignals(this.currentSignals);
        this.currentSignals = null;
        this.currentSignals = new HashMap<>();

        ScanResult scanResult;
        // The put sits in the loop's update clause, so it runs after the body has fetched each
        // result. A repeated BSSID keeps its last level, and Math.abs turns an RSSI such as -60
        // into 60 before clamping.
        for (Iterator iterator = scanResults.iterator(); iterator.hasNext(); this.currentSignals.put(scanResult.BSSID, new ApSignal(scanResult.BSSID, Math.abs(scanResult.level)))) {
            scanResult = (ScanResult) iterator.next();
        }

        this.apCount = (long) this.currentSignals.size();
    }

    final long computeSimilarity() {
        // Returns 0 while no non-null scan has been applied yet.
        if (this.currentSignals == null) return 0;
        if (this.previousSignals == null) return 0;
        Double fingerprintResult = 0.0D;
        Set<String> mergedKeys = union(this.previousSignals.keySet(), this.currentSignals.keySet());
        HashMap<String, ApSignal> currentBssids = new HashMap<>(mergedKeys.size());
        HashMap<String, ApSignal> previousBssids = new HashMap<>(mergedKeys.size());

        // APs missing from one scan get the default (weakest) level there
        for (String str : mergedKeys) {
            if (this.currentSignals.keySet().contains(str)) {
                currentBssids.put(str, new ApSignal(str, this.currentSignals.get(str).level));
            } else {
                currentBssids.put(str, new ApSignal(str));
            }

            if (this.previousSignals.keySet().contains(str)) {
                previousBssids.put(str, new ApSignal(str, this.previousSignals.get(str).level));
            } else {
                previousBssids.put(str, new ApSignal(str));
            }
        }

        int p = currentBssids.size();
        int q = previousBssids.size();
        if (p != q) return 0;

        // Each AP adds curr*log2(curr/avg) + prev*log2(prev/avg), which is 0 when the two weights
        // match. Example: an AP at level 40 now (curr 1) and absent before (prev about 0.267)
        // gives avg 0.633 and a term of about 0.659 - 0.333 = 0.326.
        for (String k : currentBssids.keySet()) {
            double curr = (double) minLevel / (double) (currentBssids.get(k)).level;
            double prev = (double) minLevel / (double) (previousBssids.get(k)).level;
            double avg = (curr + prev) / 2.0D;
            fingerprintResult += (curr * (Math.log(curr / avg) / this.log2) + prev * (Math.log(prev / avg) / this.log2));
        }

        // The sum is averaged over the merged AP count and scaled, so the single-AP example gives
        // round(0.326 * 2000) = 652. With both scans empty, p is 0, the division yields NaN, and
        // Math.round turns that into 0.
        Double fingerprintNormalized = fingerprintResult / (double) p;
        long result = Math.round(fingerprintNormalized * 2000.0D);
        return result;
    }
}
