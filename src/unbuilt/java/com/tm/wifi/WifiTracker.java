/*
 * Tracks WiFi connection events, scan results and changes in the set of visible APs, and turns
 * them into tagged text records passed to CoreMediator.putTag. On each CONNECTED or DISCONNECTED
 * transition, onNetworkInfoChanged resets and fills the shared ConnectionInfo, records traffic
 * baselines and, when enabled, logs AP details from scans and saved networks. It also starts or
 * stops a fingerprint session when WiFi switches on or off. onScanResults caches the latest scan,
 * logs a fresh connection again once with scan data, and at spaced intervals scores the scan
 * against the previous one, queuing samples that flushSamples emits. buildDescription and
 * buildScanDump produce the periodic report text.
 */
package com.tm.wifi;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.util.SparseIntArray;

import com.tm.config.CoreMediator;
import com.tm.config.ReportProvider;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.listeners.WifiListener;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.WifiProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * One shared instance, reached through getInstance. Construction registers it as a sensor listener
 * and as a CoreMediator task.
 */
public final class WifiTracker implements ReportProvider, ReportProvider.Details, WifiListener {
    /**
     * Quaternary-counter time of the last CONNECTED event. It is compared with the scan time to
     * decide whether a cached scan still describes the connection.
     */
    private long connectTime;
    /**
     * Reused for every event: each handled state change clears this object in place rather than
     * replacing it.
     */
    private ConnectionInfo currentInfo;
    /**
     * Quaternary-counter time of the last fingerprint sample, used to keep samples more than 30000
     * units apart.
     */
    private long fingerprintStartTime;
    /**
     * Non-null only during a session. While it is null, onScanResults skips scoring and sampling.
     */
    private WifiFingerprint fingerprint;
    protected List<ConnectionInfo> history;
    private static WifiTracker instance;
    /**
     * Quaternary-counter time of the last sample flush. A flush happens once a sample time is more
     * than 900000 past it.
     */
    private long lastFlushTime;
    /**
     * Sample strings keyed by their primary-counter time. A sample with an equal key replaces the
     * earlier one.
     */
    private HashMap<Long, String> pendingSamples;
    /**
     * Last CONNECTED or DISCONNECTED state handled, so repeated notifications of the same state
     * are ignored.
     */
    private NetworkInfo.State lastState;
    /**
     * Received-bytes baseline for the current connection. A value of 0 means no baseline is set,
     * so a new one is read on connect and nothing is subtracted on disconnect.
     */
    private long rxStartBytes;
    /**
     * Primary-counter time of the last scan, written as the scan dump's timestamp.
     */
    private long scanTime;
    /**
     * Quaternary-counter time of the last scan. buildScanDump uses the cached scan only while it
     * is under 300000 units old.
     */
    private long scanTimestamp;
    private List<ScanResult> scanResults;
    private boolean wifiEnabled;
    private boolean trackingEnabled;
    private boolean trafficEnabled;
    private boolean storeSsid;
    private boolean configCapEnabled;
    /**
     * Set on connect and cleared by the next scan, so a fresh connection is logged a second time
     * once scan data arrives.
     */
    private boolean connected;
    /**
     * Null until a caller passes a source to getInstance(TrafficSource). While it is null, no
     * traffic deltas are measured.
     */
    private TrafficSource trafficSource;
    private long txStartBytes;
    private WifiProxy wifiService;
    /**
     * Samples queued since the last reset. Scoring stops once this exceeds 200.
     */
    private int sampleCount;
    /**
     * Hysteresis flag. Any nonzero score sets it, and a zero score clears it after being queued,
     * so only the first zero of a quiet stretch is recorded.
     */
    private boolean sampling;
    /**
     * Connection records logged since the last buildDescription. State changes are ignored once
     * this reaches 200.
     */
    protected int eventCount;

    private WifiTracker() {
        sampleCount = 0;
        eventCount = 0;
        sampling = true;
        rxStartBytes = 0;
        txStartBytes = 0;
        fingerprint = null;
        pendingSamples = new HashMap<>();

        lastState = NetworkInfo.State.UNKNOWN;
        currentInfo = new ConnectionInfo();
        history = new ArrayList<>();

        // The initial scan time is taken just before the scan list is fetched, so that list counts
        // as recent for buildScanDump.
        scanTimestamp = SystemInfo.getQuaternaryCounter();
        scanResults = null;

        storeSsid = FeatureFlags.isWifiSsid();
        trackingEnabled = FeatureFlags.isWifiMobility();
        trafficEnabled = FeatureFlags.isDataTotalWifi();
        configCapEnabled = CoreMediator.getConfig().getBoolean("core.wifi.cap", false);

        wifiService = PlatformRegistry.telephony();
        scanResults = wifiService.getScanResults();
        // 3 == WifiManager.WIFI_STATE_ENABLED
        wifiEnabled = wifiService.getWifiState() == 3;

        // Starting a session builds the fingerprint from the scan fetched above, so wifiService
        // and scanResults must already be set.
        if (trackingEnabled && wifiEnabled) {
            startSession();
        }

        // The tracker is registered for callbacks and as a task only after all its fields are
        // initialized.
        CoreMediator.instance.getSensorRegistry().addListener(this);
        CoreMediator.instance.addTask(this);
    }

    /**
     * Creates the tracker on first use. A non-null source replaces the current traffic source,
     * while null keeps the existing one.
     */
    public static WifiTracker getInstance(TrafficSource trafficSource) {
        if (instance == null) {
            instance = new WifiTracker();
        }

        if (trafficSource != null) {
            instance.trafficSource = trafficSource;
        }

        return instance;
    }

    /**
     * Returns the shared tracker without touching its traffic source.
     */
    public static WifiTracker getInstance() {
        if (instance == null) {
            instance = new WifiTracker();
        }

        return instance;
    }

    /**
     * Builds the key that merges scan and saved-network entries for one AP. For example, BSSID
     * aa:bb with no SSID gives aa:bb_noSsid, and a null or empty BSSID becomes noBssid.
     */
    private static String buildKey(String bssid, String ssid) {
        String key = "";
        if (bssid != null && bssid.length() != 0) {
            key = key + bssid;
        } else {
            key = key + "noBssid";
        }

        key = key + "_";
        if (ssid != null && ssid.length() != 0) {
            key = key + ssid;
        } else {
            key = key + "noSsid";
        }

        return key;
    }

    /**
     * Writes e{bssid|ssid|time|level|frequency|linkSpeed|state|rx|tx}, then
     * f{e{frequency|count}...} when frequencies were counted. Nothing is written for a null record
     * or a null BSSID.
     */
    private static void appendConnectionInfo(StringBuilder sb, ConnectionInfo ci) {
        if (ci != null && ci.bssid != null) {
            int state = 6;
            sb.append("e{");

            // Char 58 is ':', so aa:bb:cc is written as aabbcc.
            for(int i = 0; i < ci.bssid.length(); ++i) {
                char ch = ci.bssid.charAt(i);
                if (ch != 58) {
                    sb.append(ch);
                }
            }

            if (ci.ssid != null) {
                sb.append("|");
                sb.append(ci.ssid);
            } else {
                // A null SSID is written as a single space, so the field count stays the same.
                sb.append("| ");
            }

            sb.append("|");
            sb.append(DateUtil.formatTimestamp(ci.timestamp));
            sb.append("|");
            sb.append(ci.level);
            sb.append("|");
            sb.append(ci.frequency);
            sb.append("|");
            sb.append(ci.linkSpeed);
            sb.append("|");
            // State codes run from 1 for CONNECTED to 6 for UNKNOWN, which is also the starting
            // value.
            switch (ci.state) {
                case UNKNOWN:
                    state = 6;
                    break;
                case SUSPENDED:
                    state = 5;
                    break;
                case DISCONNECTING:
                    state = 4;
                    break;
                case CONNECTING:
                    state = 3;
                    break;
                case DISCONNECTED:
                    state = 2;
                    break;
                case CONNECTED:
                    state = 1;
            }

            sb.append(state);
            sb.append("|");
            // A delta outside the int range is written as 0. For example, 3000000000 becomes "0".
            sb.append(ci.durationMillis <= 2147483647L && ci.durationMillis >= -2147483648L ? Long.valueOf(ci.durationMillis).toString() : "0");
            sb.append("|");
            sb.append(ci.txDurationMillis <= 2147483647L && ci.txDurationMillis >= -2147483648L ? Long.valueOf(ci.txDurationMillis).toString() : "0");
            sb.append("}");
            if (ci.frequencyCounts != null && ci.frequencyCounts.size() > 0) {
                sb.append("f{");

                for(int i = 0; i < ci.frequencyCounts.size(); ++i) {
                    sb.append("e{");
                    sb.append(ci.frequencyCounts.keyAt(i));
                    sb.append("|");
                    sb.append(ci.frequencyCounts.valueAt(i));
                    sb.append("}");
                }

                sb.append("}");
            }

        }
    }

    /**
     * Appends the BSSID with every ':' removed, and appends nothing for null.
     */
    private static void appendBssid(StringBuilder sb, String bssid) {
        if (bssid != null) {
            for(int i = 0; i < bssid.length(); ++i) {
                char ch = bssid.charAt(i);
                if (ch != 58) {
                    sb.append(bssid.charAt(i));
                }
            }

        }
    }

    /**
     * Concatenates one wai{t{..}bssid{..}ssid{..}cap{..}km{..}} block per record and emits them
     * together as a single Wifi tag. Empty fields are left out, null records are skipped, and a
     * record with neither BSSID nor SSID adds nothing.
     */
    private static void logApRecords(Collection<ApRecord> listRecords) {
        if (listRecords != null && listRecords.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator iterator = listRecords.iterator();

            // The nested loops fetch the next non-null record and exit only through the return,
            // once the iterator is exhausted.
            while(true) {
                ApRecord record;
                StringBuilder recordText;

                do {
                    do {
                        if (!iterator.hasNext()) {
                            CoreMediator.instance.putTag("Wifi", sb.toString());
                            return;
                        }

                        record = (ApRecord)iterator.next();
                    } while(record == null);

                    recordText = new StringBuilder();
                    recordText.append(" - Time: ").append(DateUtil.formatDateTime(record.timestamp));
                    recordText.append(" - Bssid: ").append(record.bssid == null ? "null" : record.bssid);
                    recordText.append(" - Ssid: ").append(record.ssid == null ? "null" : record.ssid);
                    recordText.append(" - Capabilities: ").append(record.capabilities == null ? "null" : record.capabilities);

                    if (record.configuration != null) {
                        recordText.append("     + AuthAlgorithms: ").append(record.configuration.allowedAuthAlgorithms.toString());
                        recordText.append("     + GroupCiphers: ").append(record.configuration.allowedGroupCiphers.toString());
                        recordText.append("     + KeyManagement: ").append(record.configuration.allowedKeyManagement.toString());
                        recordText.append("     + PairwiseCiphers: ").append(record.configuration.allowedPairwiseCiphers.toString());
                        recordText.append("     + Protocols: ").append(record.configuration.allowedProtocols.toString());
                    }

                    if (record.bssid == null && record.ssid == null) {
                        recordText = new StringBuilder();
                    } else {
                        recordText = new StringBuilder();
                        recordText.append("wai{");
                        recordText.append("t{");
                        recordText.append(DateUtil.formatTimestamp(record.timestamp));
                        recordText.append("}");
                        if (record.bssid != null && record.bssid.length() > 0) {
                            recordText.append("bssid{");
                            recordText.append(record.bssid);
                            recordText.append("}");
                        }

                        if (record.ssid != null && record.ssid.length() > 0) {
                            recordText.append("ssid{");
                            recordText.append(record.ssid);
                            recordText.append("}");
                        }

                        if (record.capabilities != null && record.capabilities.length() > 0) {
                            recordText.append("cap{");
                            recordText.append(record.capabilities);
                            recordText.append("}");
                        }

                        // BitSet.toString gives a form like {1, 2}, so after the braces are
                        // removed km holds 1, 2.
                        if (record.configuration != null && record.configuration.allowedKeyManagement != null && record.configuration.allowedKeyManagement.size() > 0) {
                            String km = record.configuration.allowedKeyManagement.toString();
                            if (km != null) {
                                km = km.replace("{", "").replace("}", "");
                                recordText.append("km{");
                                recordText.append(km);
                                recordText.append("}");
                            }
                        }

                        recordText.append("}");
                    }

                    sb.append(recordText.toString());
                } while(0 == 0);
            }
        }
    }

    /**
     * Always writes the separator. The value after it is the raw SSID when storing is allowed.
     * Otherwise it is the filtered or masked SSID, or nothing when the SSID does not pass.
     */
    private void appendSsid(StringBuilder sb, String ssid) {
        if (this.storeSsid) {
            sb.append("|");
            sb.append(ssid);
        } else {
            String reportedSsid = SsidUtils.resolveSsid(ssid);
            if (reportedSsid.length() > 0) {
                sb.append("|");
                sb.append(reportedSsid);
            } else {
                sb.append("|");
            }
        }

    }

    /**
     * Resets both session timers and the sample queue, then seeds a new fingerprint with the
     * cached scan, which may be null.
     */
    private void startSession() {
        this.fingerprintStartTime = SystemInfo.getQuaternaryCounter();
        this.lastFlushTime = SystemInfo.getQuaternaryCounter();
        this.pendingSamples = new HashMap<>();
        this.fingerprint = new WifiFingerprint(this.scanResults);
    }

    private void stopSession() {
        // Queued samples are emitted before the fingerprint is dropped, so the session's last
        // samples are kept.
        this.flushSamples();
        this.fingerprint = null;
    }

    /**
     * Writes mobW{v{1}t{now}e{age|apCount|score}...}, where age is (now - sample time) / 1000 in
     * hex; a sample 45000 units old gives 2d. Entries follow HashMap order, not time order. The
     * queue is replaced even when nothing was written.
     */
    private void flushSamples() {
        if (this.pendingSamples != null && this.pendingSamples.size() > 0) {
            long timeEnd = SystemInfo.getPrimaryCounter();
            StringBuilder sb = new StringBuilder();
            sb.append("mobW{v{1}t{");
            sb.append(DateUtil.formatTimestamp(timeEnd));
            sb.append("}");
            Iterator iterator = this.pendingSamples.keySet().iterator();

            while(iterator.hasNext()) {
                Long timeStamp = (Long)iterator.next();
                String sign = Long.toHexString((timeEnd - timeStamp) / 1000L);
                sb.append("e{");
                sb.append(sign);
                sb.append(this.pendingSamples.get(timeStamp));
                sb.append("}");
            }

            sb.append("}");
            CoreMediator.instance.putTag("Wifi", sb.toString());
        }

        this.pendingSamples = new HashMap<>();
    }

    /**
     * Every record logged here counts toward the 200-event cap checked in onNetworkInfoChanged.
     */
    private void logConnectionInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        appendConnectionInfo(stringBuilder, this.currentInfo);
        CoreMediator.instance.putTag("Wifi", stringBuilder.toString());
        ++this.eventCount;
    }

    @Override
    public final void onNetworkInfoChanged(NetworkInfo networkInfo) {
        try {
            if (networkInfo != null) {
                NetworkInfo.State newState = networkInfo.getState();
                // Acts only on a real change to CONNECTED or DISCONNECTED, and only while fewer
                // than 200 records have been logged this period.
                if (this.lastState.ordinal() != newState.ordinal() && (newState == NetworkInfo.State.CONNECTED || newState == NetworkInfo.State.DISCONNECTED) && this.eventCount < 200) {
                    // Every field is cleared first, so no value from the previous record carries
                    // over into this one.
                    this.currentInfo.bssid = "";
                    this.currentInfo.ssid = "";
                    this.currentInfo.level = 0;
                    this.currentInfo.state = NetworkInfo.State.UNKNOWN;
                    this.currentInfo.frequency = 0;
                    this.currentInfo.linkSpeed = 0;
                    this.currentInfo.frequencyCounts.clear();
                    this.currentInfo.durationMillis = 0L;
                    this.currentInfo.txDurationMillis = 0L;
                    this.currentInfo.state = newState;
                    this.currentInfo.timestamp = SystemInfo.getPrimaryCounter();
                    this.currentInfo.state = networkInfo.getState();
                    if (newState == NetworkInfo.State.CONNECTED) {
                        WifiInfo wifiInfo = this.wifiService.getWifiInfo();
                        // The connection time is taken even without a WifiInfo, because later
                        // scans measure their age against it.
                        this.connectTime = SystemInfo.getQuaternaryCounter();
                        if (wifiInfo != null) {
                            this.currentInfo.linkSpeed = wifiInfo.getLinkSpeed();
                            this.currentInfo.bssid = wifiInfo.getBSSID();
                            if (this.storeSsid) {
                                this.currentInfo.ssid = wifiInfo.getSSID();
                            } else {
                                this.currentInfo.ssid = SsidUtils.resolveSsid(wifiInfo.getSSID());
                            }

                            // Uses the cached scan only if it is recent enough relative to
                            // connectTime. onScanResults repeats this with the next scan.
                            this.currentInfo.updateFromScan(this.scanResults, this.scanTimestamp, this.connectTime, this.storeSsid);
                            this.logConnectionInfo();
                            this.connected = true;
                            if (this.trafficSource != null && this.trafficEnabled) {
                                // A baseline that is already set is kept. Only a value of 0
                                // triggers a new read.
                                if (this.rxStartBytes == 0L) {
                                    this.rxStartBytes = this.trafficSource.getRxBytes();
                                }

                                if (this.txStartBytes == 0L) {
                                    this.txStartBytes = this.trafficSource.getTxBytes();
                                }
                            }
                        }

                        // Merges scan results and saved networks into one record per buildKey key.
                        // Scan entries supply capabilities and saved networks supply the
                        // configuration, so an AP present in both gets both.
                        if (this.configCapEnabled) {
                            long timeStamp = this.currentInfo.timestamp;
                            List<ScanResult> listScan = this.scanResults;
                            List<WifiConfiguration> listConfig = this.wifiService.getConfiguredNetworks();
                            HashMap<String, ApRecord> mapRecords = new HashMap<>();
                            String key;
                            ApRecord record;
                            if (listScan != null && listScan.size() > 0) {
                                for (ScanResult scanResult : listScan) {
                                    if (scanResult != null && scanResult.SSID != null) {
                                        // The scan SSID is wrapped in quotes so it forms the same
                                        // key as a saved network whose SSID carries quotes.
                                        key = buildKey(scanResult.BSSID, "\"" + scanResult.SSID + "\"");
                                        if (!mapRecords.containsKey(key)) {
                                            // The SSID is kept in the record only when storing
                                            // SSIDs is allowed. The key still uses it, so matching
                                            // works either way.
                                            mapRecords.put(key, new ApRecord(timeStamp, scanResult.BSSID, this.storeSsid ? scanResult.SSID : null));
                                        }

                                        record = mapRecords.get(key);
                                        // For a repeated key, the last scan entry's capabilities
                                        // win.
                                        record.capabilities = scanResult.capabilities;
                                    }
                                }
                            }

                            if (listConfig != null && listConfig.size() > 0) {
                                for (WifiConfiguration config : listConfig) {
                                    if (config != null) {
                                        key = buildKey(config.BSSID, config.SSID);
                                        if (!mapRecords.containsKey(key)) {
                                            mapRecords.put(key, new ApRecord(timeStamp, config.BSSID, this.storeSsid ? config.SSID : null));
                                        }

                                        record = mapRecords.get(key);
                                        record.configuration = config;
                                    }
                                }
                            }

                            if (mapRecords.size() > 0) {
                                logApRecords(mapRecords.values());
                            }
                        }
                    } else {
                        // On disconnect, the byte growth since each baseline goes into the
                        // duration fields, and the baselines return to 0.
                        if (this.trafficSource != null && this.trafficEnabled) {
                            if (this.rxStartBytes > 0L) {
                                this.currentInfo.durationMillis = this.trafficSource.getRxBytes() - this.rxStartBytes;
                                this.rxStartBytes = 0L;
                            }

                            if (this.txStartBytes > 0L) {
                                this.currentInfo.txDurationMillis = this.trafficSource.getTxBytes() - this.txStartBytes;
                                this.txStartBytes = 0L;
                            }
                        }

                        this.logConnectionInfo();
                        this.connected = false;
                    }

                    // Updated only for handled transitions, so a state skipped because of the cap
                    // is treated as a change on its next notification.
                    this.lastState = newState;
                }
            }
        } catch (Exception e) {
            // Failures are reported, and the WiFi on/off check below still runs.
            CoreMediator.reportException(e);
        }

        // Starts a session when WiFi turns on and ends it when WiFi turns off. Exceptions here are
        // dropped.
        if (this.trackingEnabled) {
            try {
                if (!this.wifiEnabled && this.wifiService.getWifiState() == 3) {
                    this.startSession();
                    this.wifiEnabled = true;
                    return;
                }

                if (this.wifiEnabled && this.wifiService.getWifiState() != 3) {
                    this.wifiEnabled = false;
                    this.stopSession();
                    return;
                }

                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public final void onScanResults(List<ScanResult> scanResults) {
        // The scan list and both scan times are cached for the connection record and for
        // buildScanDump.
        this.scanResults = scanResults;
        this.scanTimestamp = SystemInfo.getQuaternaryCounter();
        this.scanTime = SystemInfo.getPrimaryCounter();
        // After a connect, the first scan refreshes frequency, level and frequency counts, then
        // logs the record again.
        if (this.connected) {
            this.currentInfo.updateFromScan(this.scanResults, this.scanTimestamp, this.connectTime, this.storeSsid);
            this.logConnectionInfo();
            this.connected = false;
        }

        // Sampling needs an active session, more than 30000 units since the last sample, and no
        // more than 200 samples so far.
        if (this.fingerprint != null && SystemInfo.getQuaternaryCounter() - this.fingerprintStartTime > 30000L) {
            if (this.fingerprint != null && this.sampleCount <= 200) {
                this.fingerprintStartTime = SystemInfo.getQuaternaryCounter();
                this.fingerprint.update(this.scanResults);
                long similarity = this.fingerprint.computeSimilarity();
                // map the divergence linearly onto 0..100
                double fpValue = ((double)similarity / 2000.0D - 0.01D) / 0.03D;
                long fpNormalized;
                // Dividing similarity by 2000 recovers the mean divergence. A score of 60 gives
                // (0.03 - 0.01) / 0.03 ≈ 0.667, stored as 67. A score of 20 or less gives 0, and
                // 80 or more gives 100.
                if (fpValue < 0.0D) {
                    fpNormalized = 0L;
                } else if (fpValue > 1.0D) {
                    fpNormalized = 100L;
                } else {
                    fpNormalized = Math.round(fpValue * 100.0D);
                }

                // Any movement switches sampling on. While sampling is on, a zero score is still
                // queued once before sampling switches off.
                if (fpNormalized > 0L && !this.sampling) {
                    this.sampling = true;
                }

                if (this.sampling) {
                    if (fpNormalized == 0L) {
                        this.sampling = false;
                    }

                    if (this.pendingSamples != null) {
                        Long timeStamp = SystemInfo.getPrimaryCounter();
                        String numAps = Long.toHexString(this.fingerprint.apCount);
                        // Recomputing returns the same score, because nothing has changed since
                        // the previous call.
                        similarity = this.fingerprint.computeSimilarity();
                        // Scores above 255 are capped, so the hex field has at most two digits.
                        // For example, 12 APs with score 652 queue |c|ff.
                        String sim = Long.toHexString(similarity > 255L ? 255L : similarity);
                        this.pendingSamples.put(timeStamp, "|" + numAps + "|" + sim);
                    }

                    ++this.sampleCount;
                }

                // fingerprintStartTime was just set to now, so this flushes when more than 900000
                // units have passed since the last flush.
                if (this.fingerprintStartTime - this.lastFlushTime > 900000L) {
                    this.lastFlushTime = this.fingerprintStartTime;
                    this.flushSamples();
                }

            }
        }
    }

    @Override
    public final void onRssiChanged() {
    }

    /**
     * Emits queued samples, then restarts the sample cap, the flush timer and sampling.
     */
    public final void reset() {
        this.flushSamples();
        this.sampleCount = 0;
        this.lastFlushTime = SystemInfo.getQuaternaryCounter();
        this.sampling = true;
    }

    @Override
    public final void onWifiStateChanged(int state) {
    }

    /**
     * Returns null when there is neither a connection nor a scan under 300000 units old; otherwise
     * it returns wi{v{4}...}. With a recent scan, it lists the first five entries in
     * ScanResultComparator order, marks the connected AP with s{ instead of w{, and appends a
     * frequency histogram.
     */
    public final StringBuilder buildScanDump() {
        WifiInfo wifiInfo = this.wifiService.getWifiInfo();
        boolean dumpConnection = wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getBSSID().length() > 0;
        boolean dumpScan = SystemInfo.getQuaternaryCounter() - this.scanTimestamp < 300000L && this.scanResults != null && this.scanResults.size() > 0;
        if (!dumpConnection && !dumpScan) {
            return null;
        }
        else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("wi{v{4}");
            String connectionBssid = "";
            int connectionRssi = -1;
            if (dumpConnection) {
                connectionBssid = wifiInfo.getBSSID();
                // The connected AP's last field is filled from getLinkSpeed(), and the other
                // entries get -1.
                connectionRssi = wifiInfo.getLinkSpeed();
            }

            if (dumpScan) {
                stringBuilder.append("t{");
                stringBuilder.append(DateUtil.formatTimestamp(this.scanTime));
                stringBuilder.append("}");
                // 10 is only the initial capacity; the queue holds every scan result.
                PriorityQueue<ScanResult> bestAps = new PriorityQueue<>(10, new ScanResultComparator());
                SparseIntArray freqs = new SparseIntArray();
                boolean found = false;

                for (ScanResult scanResult : this.scanResults) {
                    bestAps.add(scanResult);
                    freqs.put(scanResult.frequency, freqs.get(scanResult.frequency, 0) + 1);
                }

                // Takes up to five entries, and found records whether the connected AP was among
                // them.
                for (int i = 0; i < 5 && !bestAps.isEmpty(); ++i) {
                    boolean connected = false;
                    ScanResult scanResult = bestAps.poll();
                    if (scanResult.BSSID != null && scanResult.BSSID.equals(connectionBssid)) {
                        stringBuilder.append("s{");
                        found = true;
                        connected = true;
                    } else {
                        stringBuilder.append("w{");
                    }

                    appendBssid(stringBuilder, scanResult.BSSID);
                    appendSsid(stringBuilder, scanResult.SSID);
                    stringBuilder.append("|");
                    stringBuilder.append(scanResult.frequency);
                    stringBuilder.append("|");
                    stringBuilder.append(scanResult.level);
                    stringBuilder.append("|");
                    stringBuilder.append(connected ? connectionRssi : -1);
                    stringBuilder.append("}");
                }

                // If the connected AP fell outside the first five, the rest of the queue is
                // drained to find it and append it.
                if (!found) {
                    for (ScanResult result = bestAps.poll(); result != null; result = bestAps.poll()) {
                        if (result.BSSID != null && result.BSSID.equals(connectionBssid)) {
                            stringBuilder.append("s{");
                            appendBssid(stringBuilder, result.BSSID);
                            appendSsid(stringBuilder, result.SSID);
                            stringBuilder.append("|");
                            stringBuilder.append(result.frequency);
                            stringBuilder.append("|");
                            stringBuilder.append(result.level);
                            stringBuilder.append("|");
                            stringBuilder.append(connectionRssi);
                            stringBuilder.append("}");
                        }
                    }
                }

                bestAps.clear();
                if (freqs.size() > 0) {
                    stringBuilder.append("f{");

                    for(int i = 0; i < freqs.size(); ++i) {
                        stringBuilder.append("e{");
                        stringBuilder.append(freqs.keyAt(i));
                        stringBuilder.append("|");
                        stringBuilder.append(freqs.valueAt(i));
                        stringBuilder.append("}");
                    }

                    stringBuilder.append("}");
                }
            } else if (dumpConnection && !dumpScan) {
                stringBuilder.append("t{");
                stringBuilder.append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter()));
                stringBuilder.append("}");
                stringBuilder.append("s{");
                appendBssid(stringBuilder, wifiInfo.getBSSID());
                appendSsid(stringBuilder, wifiInfo.getSSID());
                stringBuilder.append("|-1");
                stringBuilder.append("|");
                stringBuilder.append(wifiInfo.getRssi());
                stringBuilder.append("|");
                stringBuilder.append(wifiInfo.getLinkSpeed());
                stringBuilder.append("}");
            }

            stringBuilder.append("}");
            return stringBuilder;
        }
    }

    /**
     * Reads the live state from the platform service, not the cached wifiEnabled flag.
     */
    public final int getWifiState() {
        return this.wifiService.getWifiState();
    }

    @Override
    public final String getVersionName() {
        return "Wifi";
    }

    @Override
    public final String getDeviceId() {
        return "v{4}";
    }

    /**
     * Builds the periodic connection record. While connected with traffic tracking on, it measures
     * deltas from the current baselines and then reads new ones, so the next period counts from
     * here. The deltas are then cleared, the record is logged again as a tag with zero deltas, and
     * resetting eventCount restarts the 200-event cap.
     */
    @Override
    public final StringBuilder buildDescription() {
        // The record is stamped with the report time, not the connection time.
        this.currentInfo.timestamp = SystemInfo.getPrimaryCounter();
        TrafficSource source = this.trafficSource;
        if (this.lastState == NetworkInfo.State.CONNECTED && source != null && this.trafficEnabled) {
            if (this.rxStartBytes > 0L) {
                this.currentInfo.durationMillis = source.getRxBytes() - this.rxStartBytes;
            }

            this.rxStartBytes = source.getRxBytes();
            if (this.txStartBytes > 0L) {
                this.currentInfo.txDurationMillis = source.getTxBytes() - this.txStartBytes;
            }

            this.txStartBytes = source.getTxBytes();
        }

        StringBuilder stringBuilder = new StringBuilder();
        appendConnectionInfo(stringBuilder, this.currentInfo);
        this.currentInfo.durationMillis = 0L;
        this.currentInfo.txDurationMillis = 0L;
        this.logConnectionInfo();
        this.eventCount = 0;
        return stringBuilder;
    }

    @Override
    public final ReportProvider.Details getDetails() {
        // The tracker serves as its own Details provider.
        return this;
    }
}
