/*
 * Holds the current WiFi connection event, which WifiTracker resets in place, fills and
 * serializes. updateFromScan adds scan data to it: it recounts how many scan results use each
 * frequency, and it copies the frequency, level and SSID of the entry whose BSSID matches the
 * connected one. WifiTracker stores received and transmitted byte-count differences in
 * durationMillis and txDurationMillis.
 */
package com.tm.wifi;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.util.SparseIntArray;

import java.util.Iterator;
import java.util.List;

public final class ConnectionInfo {
    long timestamp;
    long durationMillis = 0;
    long txDurationMillis = 0;
    String bssid = "";
    String ssid = null;
    int level = 0;
    NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
    int frequency = 0;
    int linkSpeed = 0;
    SparseIntArray frequencyCounts = new SparseIntArray();

    /**
     * Does nothing unless a BSSID is set and the scan is non-null. The scan is used only when
     * scanTime - connectTime is below 300000, and that also holds for any scan taken before the
     * connection.
     */
    public final void updateFromScan(List<ScanResult> scanResults, long scanTime, long connectTime, boolean storeSsid) {
        if (this.bssid != null && this.bssid.length() > 0) {
            if (scanResults != null) {
                long diff = scanTime - connectTime;
                if (diff < 300000L) {
                    this.frequencyCounts.clear();
                    Iterator iterator = scanResults.iterator();

                    while(iterator.hasNext()) {
                        ScanResult scanResult = (ScanResult)iterator.next();
                        // SparseIntArray.get returns 0 for a missing key, so the first result on a
                        // frequency stores a count of 1.
                        int count = this.frequencyCounts.get(scanResult.frequency) + 1;
                        this.frequencyCounts.put(scanResult.frequency, count);
                        if (scanResult.BSSID != null && scanResult.BSSID.equals(this.bssid)) {
                            this.frequency = scanResult.frequency;
                            this.level = scanResult.level;
                            if (storeSsid) {
                                this.ssid = scanResult.SSID;
                            }
                            else {
                                this.ssid = SsidUtils.resolveSsid(scanResult.SSID);
                            }

                        }
                    }

                }
            }
        }
    }
}
