/*
 * Runs one speed-test session on an Android handler. It starts each measurement phase in turn: the
 * SpeedTestConfigTask, the router query, download, upload, ICMP ping with a gateway ping, HTTP
 * ping, web page load, video and feedback. Each phase has a worker (thread task, ThroughputTest or
 * VideoTestTask) that posts progress and results back to the shared handler. handleMessage turns
 * those messages into result fields, log text and callback progress, and runPhase chooses the next
 * phase whose flag is set. Each phase writes a brace-delimited block into logBuilder, which is
 * copied into resultBuilder when the phase ends; resultBuilder becomes the tail of the report
 * payload in finish. Counters, result fields and the samples array are reset at run start, at
 * phase start and in finish, so a start method must run before the messages it expects.
 */
package com.tm.settings;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.text.TextUtils;
import android.util.Base64;

import com.tm.api.ApiSpeedTestConfig;
import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreEvents;
import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.config.TrafficStatsReader;
import com.tm.k.qos.QosRequest;
import com.tm.device.LocationUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.json.TraceWriter;
import com.tm.listeners.CellChangeListener;
import com.tm.location.LocationUpdater;
import com.tm.message.HttpSender;
import com.tm.message.ReportBuilder;
import com.tm.message.ReportMessage;
import com.tm.network.NetworkTypes;
import com.tm.device.monitor.OperatorInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.LocationProxy;
import com.tm.prefs.AppPrefs;
import com.tm.v.httpping.ConnectionInfo;
import com.tm.settings.httpping.HostResolveTask;
import com.tm.v.httpping.PingUtils;
import com.tm.v.httpping.ProbeState;
import com.tm.settings.httpping.SpeedTestController;
import com.tm.v.httpping.Timestamps;
import com.tm.v.d.hosts.HostEntry;
import com.tm.v.d.hosts.HostParser;
import com.tm.v.d.hosts.HostSet;
import com.tm.v.d.router.RouterVendors;
import com.tm.v.d.video.StreamEntry;
import com.tm.v.d.video.StreamSource;
import com.tm.settings.probe.HttpPingTask;
import com.tm.settings.probe.Interruption;
import com.tm.network.probe.NetworkTask;
import com.tm.settings.probe.PingTask;
import com.tm.settings.probe.RouterStatusTask;
import com.tm.network.probe.SpeedTestConfigTask;
import com.tm.network.probe.StatusFetchTask;
import com.tm.network.probe.ThroughputTest;
import com.tm.network.probe.UpnpLinkPropertiesTask;
import com.tm.network.probe.VideoTestTask;
import com.tm.settings.query.HttpPingSample;
import com.tm.v.query.HttpQueryResult;
import com.tm.settings.query.PingResult;
import com.tm.v.query.StiadQueryResult;
import com.tm.v.query.UpnpQueryResult;
import com.tm.v.speedtest.SpeedTestRecord;
import com.tm.v.speedtest.SpeedTestStore;
import com.tm.signal.SignalStrength2;
import com.tm.db.DateUtil;
import com.tm.db.DnsUtil;
import com.tm.util.Serializer;
import com.tm.telemetry.apilog.SpeedTestLog;
import com.ixvoza.netperform.speedtest.SpeedTest;
import com.ixvoza.netperform.speedtest.SpeedTestListener;
import com.ixvoza.netperform.speedtest.ThroughputCalculationMethod;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler.Callback sends every message posted by the workers to handleMessage on the handler's
 * looper thread. QosListener delivers feedback results and failures, which are re-posted as
 * message 601. Of the CellChangeListener methods, only onSignalStrength keeps state.
 */
public final class SpeedTestRunner implements Handler.Callback, QosRequest.QosListener, CellChangeListener
{
    /**
     * Counter value taken when the current phase starts; the dt{} fields and the per-request web
     * offsets are measured from it.
     */
    public long phaseStartTime;
    /**
     * Counter value at run start; it is the record timestamp, the source of the date part of
     * testId, and the base passed to every environment block.
     */
    public long startTime;
    public String testId;

    private final Context context;
    /**
     * Holds the log block of the current phase only; every start method clears it and the
     * finishing code appends it to resultBuilder.
     */
    private final StringBuilder logBuilder = new StringBuilder(8192);
    /**
     * Collects the whole run: the config summary, every phase block and the base64 router
     * responses. buildReport appends it after the trace data, and finish clears it.
     */
    private final StringBuilder resultBuilder = new StringBuilder();

    private final SpeedTestConfig settings;
    private final Handler handler;

    /**
     * Server lists for each task type; message 2001 can replace them and beginTest refreshes them
     * before a run.
     */
    private final HostSet serverSelector;
    /**
     * Per-phase timestamp storage. The web phase keeps its request start and end times in slot 0,
     * and every phase start and finish nulls the array.
     */
    private final Timestamps[] samples;
    private final SpeedTestLog statsCollector;

    /**
     * Latest signal reading that carries the data domain; the environment blocks read it and its
     * level is forwarded as message 24.
     */
    private SignalStrength2 connectionState;

    private ProbeState disclaimerConfig;

    /**
     * Worker that is running now; stop() interrupts the thread and cancels the task, and each new
     * phase overwrites both fields.
     */
    private NetworkTask currentTask;

    private int downlinkFeedback;
    private JSONObject feedbackJson;

    private LocationUpdater locationListener;
    private int uplinkFeedback;
    /**
     * These six hold counter baselines taken at web start; finishWebDownload overwrites each one
     * with the bytes moved since that baseline.
     */
    private long totalRxBytes;
    private long mobileRxBytes;
    private long totalTxBytes;
    private long mobileTxBytes;
    private long uidRxBytes;
    private long uidTxBytes;
    private ThroughputTest downloadTest;
    private ThroughputTest uploadTest;

    /**
     * Counts web completion messages so that only the first message 403 finishes the web phase.
     */
    private int requestCount = 0;

    String errorMessage;
    private String webUrl;
    private int testPhase;
    private int sampleCount;
    private Thread workerThread;
    private int errorCode;
    private int httpPingError;
    private int pingError;
    private SpeedTestCallback callback;

    /**
     * Result fields start at -1 before any run; startSpeedTest sets most of them to 0 and the
     * averages and B50 values back to -1.
     */
    private int networkType = -1;
    public int downloadMbps = -1;
    public int uploadMbps = -1;
    public int pingAvgMs = -1;
    public int pingMinMs = -1;
    private int pingMaxMs = -1;
    public int jitter;
    public int latencyAvg = -1;
    public int latencyMin = -1;
    private int latencyMax = -1;
    public int pingTime;
    public int durationMs = -1;
    public int downloadAvg = -1;
    public int downloadB50 = -1;
    private int downloadB60 = -1;
    public int uploadAvg = -1;
    public int uploadB50 = -1;
    private int uploadB60 = -1;
    private StiadQueryResult routerResult;
    private SpeedTestRecord result;
    private VideoTestTask videoTest = null;
    /**
     * When false, finish skips saving to the store but still sends the report.
     */
    public boolean storeResult = true;
    private MediaPlayer mediaPlayer;
    /**
     * Receives one ConnectionInfo at run start and one more each time runPhase starts a download,
     * upload, ping, web or video phase; finish serializes it into the record.
     */
    private List<ConnectionInfo> speedtestNetworks = new ArrayList<>();
    private WifiInfo wifiInfo = null;
    private RouterVendors.VendorType routerType = RouterVendors.VendorType.UNKNOWN;
    /**
     * The app's own uid, used to read per-uid traffic counters for the web phase.
     */
    private int appUid;
    /**
     * Set by stop() and by error aborts. It turns error fields into code 500 and suppresses result
     * logging; finish and startDownload clear it.
     */
    private boolean cancelled;

    public SpeedTestRunner(Context context, SpeedTestConfig settings, SpeedTestLog statsCollector)
    {
        this.context = context;
        this.settings = settings;
        // Handler(Callback) binds to the looper of the constructing thread, so the runner has to
        // be built on a thread with a looper, and all messages are handled there.
        this.handler = new Handler(this);

        this.serverSelector = new HostSet(this.settings);
        // 128 slots are allocated, though the web phase writes only slot 0.
        this.samples = new Timestamps[128];
        this.appUid = this.context.getApplicationInfo().uid;
        this.statsCollector = statsCollector;
    }

    /**
     * Walks mediator, config and speed-test section; a missing link or an exception from
     * getSpeedTestSettings (which is reported) yields a default-constructed SpeedTestConfig
     * instead of null.
     */
    public static SpeedTestConfig getSettings()
    {
        SpeedTestConfig settings = null;

        if (CoreMediator.instance != null)
        {
            if (CoreMediator.getConfig() != null)
            {
                if (CoreMediator.getConfig().speedTest != null)
                {
                    try
                    {
                        settings = CoreMediator.getConfig().speedTest.getSpeedTestSettings();
                    }
                    catch (Exception ex)
                    {
                        CoreMediator.reportException(ex);
                        settings = null;
                    }
                }
            }
        }

        return settings != null ? settings : new SpeedTestConfig();
    }

    private void addNetwork()
    {
        // Records the connection state, Wi-Fi or not, at the moment a phase starts.
        this.speedtestNetworks.add(ConnectionInfo.create(isWifi()));
    }

    /**
     * Phase 0. The task posts its results to the shared handler, so it needs no reference back to
     * this runner.
     */
    private void startMonitor()
    {
        // phase 0
        this.currentTask = new SpeedTestConfigTask(this.handler);

        this.workerThread = new Thread(this.currentTask);
        this.workerThread.start();
    }

    /**
     * Prepares a new run: it fixes the start time and record, builds the unique test id, updates
     * the daily counters, starts location updates for automatic tests, resets the result fields
     * and writes the config summary block. It ends by posting message 0.
     */
    private void startSpeedTest()
    {
        this.startTime = SystemInfo.getPrimaryCounter();
        this.result = getResult();
        this.result.setTimestamp(this.startTime);
        // Method 1 is used when the config has no throughput method value; the same setting is
        // read again for each ThroughputTest.
        this.result.method = ThroughputCalculationMethod.fromInteger(this.settings.getInt("tm.core.st.tput.method", 1));

        // set unique test id
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String datetime = sdf.format(new Date(this.startTime));

        long imsi = 0;
        // With this flag the id number comes from the registry value, cut to its first 14
        // characters. A null or non-numeric value throws in parseLong and leaves 0.
        if (CoreMediator.getConfig().getBoolean("core.flag.key_y1", false))
        {
            try
            {
                String imsiStr = PlatformRegistry.dataRoaming().getValue();
                imsi = Long.parseLong(imsiStr != null && imsiStr.length() > 14 ? imsiStr.substring(0, 14) : imsiStr);
            }
            catch (Exception ex)
            {
                imsi = 0;
            }
        }
        else if (AppPrefs.getRandomIdAsLong() != null)
        {
            // The modulo keeps the random id within 14 decimal digits, so it fits the %014d field.
            imsi = AppPrefs.getRandomIdAsLong() % 100000000000000L;
        }

        // Exactly one of the two counters starts at 1, the one for the current bearer.
        boolean isWifi = !NetworkUtil.isMobileNetwork(false);
        int wifiCnt = isWifi ? 1 : 0;
        int mobileCnt = isWifi ? 0 : 1;

        // counters continue only within the same day
        if (DateUtil.startOfDay(AppPrefs.getSpeedtestTs()) == DateUtil.startOfDay(this.startTime))
        {
            // The stored counts are added only when the stored timestamp falls on the same day as
            // this run. With stored Wi-Fi 2 and mobile 5 from earlier today, a Wi-Fi run gives
            // wifiCnt 3 and mobileCnt 5; on a new day it gives 1 and 0.
            wifiCnt += AppPrefs.getSpeedtestNumWifi();
            mobileCnt += AppPrefs.getSpeedtestNumMobile();
        }

        // With imsi 42, mobile count 3, Wi-Fi count 0 on mobile, this gives
        // android_00000000000042_<yyyyMMdd_HHmmss>_0003_0000_0.
        this.testId = String.format(Locale.US, "android_%014d_%s_%04d_%04d_%d", imsi, datetime, mobileCnt, wifiCnt, isWifi ? 1 : 0);

        // The new counts and timestamp are saved at once, so the next run continues from them even
        // if this run is cancelled.
        AppPrefs.setSpeedtestNumWifi(wifiCnt);
        AppPrefs.setSpeedtestNumMobile(mobileCnt);
        AppPrefs.setSpeedtestTs(this.startTime);

        // Only automatic runs change location handling. With the GPS flag they reuse or create a
        // listener, clear its last fix and request GPS updates when that provider is enabled.
        if (this.settings.getTypeName().equals("automatic"))
        {
            if (FeatureFlags.isLocationGps())
            {
                if (this.locationListener == null)
                {
                    this.locationListener = new LocationUpdater(this.context);
                }
                // Clearing the previous fix stops a location from an earlier run from winning in
                // getBestLocation.
                this.locationListener.lastLocation = null;

                try
                {
                    final LocationProxy mgr = PlatformRegistry.display();

                    if (mgr.isProviderEnabled("gps"))
                    {
                        mgr.requestLocationUpdates("gps", 0L, 0.0F, this.locationListener);
                    }
                }
                catch (Exception ex)
                {
                    CoreMediator.reportException(ex);
                }
            }
            else
            {
                if (this.locationListener != null)
                {
                    this.locationListener.requestUpdates();
                }
                this.locationListener = null;
            }

            // Asks the platform for a fresh cell location before measuring starts.
            CellLocation.requestLocationUpdate();
        }

        if (FeatureFlags.hasSpeedtestLocationMode())
        {
            CoreMediator.instance.startLocationUpdates(FeatureFlags.getSpeedtestLocationMode());
        }

        // Drops any messages still queued from a previous run, so late results from old workers
        // cannot reach the new run.
        this.handler.removeCallbacksAndMessages(null);
        this.testPhase = 0;
        this.sampleCount = 0;

        this.downloadMbps = this.uploadMbps = this.pingAvgMs = this.pingMinMs = this.pingMaxMs = this.latencyAvg = this.latencyMin = this.latencyMax = this.durationMs = this.networkType = 0;
        this.downloadB50 = this.downloadAvg = this.uploadB50 = this.uploadAvg = -1;

        this.errorCode = this.sampleCount = 0;
        this.feedbackJson = new JSONObject();
        // Clearing the array makes sure the web phase creates a fresh Timestamps entry on its
        // first 402 message.
        Arrays.fill(this.samples, null);

        this.resultBuilder.setLength(0);
        addNetwork();

        // The config summary opens resultBuilder: type, daily mobile#Wi-Fi counters, test id,
        // default host and its label, then the config version and the seven phase flags joined by
        // #, each as 1 or 0.
        this.resultBuilder.append("SpeedTestConfig{stType{").append(this.settings.getTypeName()).append("}");
        this.resultBuilder.append("stCounter{").append(AppPrefs.getSpeedtestNumMobile()).append("#").append(AppPrefs.getSpeedtestNumWifi()).append("}");
        this.resultBuilder.append("uid{").append(this.testId).append("}");

        this.resultBuilder.append("host{").append(this.serverSelector.getDefaultEntry().url).append("}");
        this.resultBuilder.append("hostIso{").append(this.serverSelector.getDefaultEntry().label).append("}");

        this.resultBuilder.append("cfg{").append(this.settings.getInt("tm.core.st.cfgver", 1)).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.dl", false) ? 1 : 0).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.ul", false) ? 1 : 0).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.ping", false) ? 1 : 0).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.httping", false) ? 1 : 0).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.web", false) ? 1 : 0).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.video", false) ? 1 : 0).append("#");
        this.resultBuilder.append(this.settings.getBoolean("tm.core.st.flag.feedback", false) ? 1 : 0).append("}}");

        // Message 0 has no case of its own, so it reaches the callback through the default branch
        // with progress 0.
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Phase 2. It resets the result fields and the log, opens the SpeedTestDL block with counters,
     * host resolution and throughput method, then starts the download of the size that fits the
     * current bearer.
     */
    private void startDownload()
    {
        this.cancelled = false;
        this.testPhase = 2;
        this.downloadMbps = 0;
        this.uploadMbps = 0;
        this.pingAvgMs = 0;
        this.pingMinMs = 0;
        this.pingMaxMs = 0;
        this.latencyAvg = 0;
        this.latencyMin = 0;
        this.latencyMax = 0;
        this.durationMs = 0;
        this.networkType = 0;
        this.downloadB50 = -1;
        this.downloadAvg = -1;
        this.uploadB50 = -1;
        this.uploadAvg = -1;
        // The URL is computed before the log is reset; it depends only on the server list and the
        // bearer type.
        String url = getDownloadUrl();
        this.sampleCount = 0;
        this.errorCode = 0;
        this.feedbackJson = new JSONObject();
        Arrays.fill(this.samples, null);
        this.logBuilder.setLength(0);
        this.logBuilder.append("SpeedTestDL{v{3}");
        appendCounters();
        // The resolve task gets the download log buffer, so what it writes lands inside the
        // SpeedTestDL block.
        resolveHost(url);
        this.logBuilder.append("tputcalc{" + this.settings.getInt("tm.core.st.tput.method", 1) + "}");
        this.phaseStartTime = SystemInfo.getPrimaryCounter();
        // The test object is created once and reused by later runs. Its stream count defaults to
        // 2; the last argument is true here and false for the upload test.
        if (this.downloadTest == null)
        {
            this.downloadTest = new ThroughputTest(this.handler, this.settings.getInt("core.st.dl.streams", 2),
                    ThroughputCalculationMethod.fromInteger(this.settings.getInt("tm.core.st.tput.method", 1)), true);
        }
        logEnvironment("envInit");
        logEnvironment("envPre");
        this.downloadTest.startDownload(url, getDownloadSize());
    }

    /**
     * Starts a run only when the default server entry is valid and roaming rules allow it.
     * Otherwise it posts 1002 for an invalid server and/or 1003 for blocked roaming, then
     * finishes, which sends a report only if a record already exists.
     */
    private void beginTest()
    {
        this.serverSelector.refresh();
        boolean serverValid = this.serverSelector.getDefaultEntry().isValid();
        boolean roamingAllowed = isRoamingAllowed();
        if (serverValid && roamingAllowed)
        {
            startSpeedTest();
            return;
        }
        if (!serverValid)
        {
            this.handler.sendEmptyMessage(1002);
        }
        if (!roamingAllowed)
        {
            this.handler.sendEmptyMessage(1003);
        }
        finish();
    }

    /**
     * Returns true when there are no settings or the roaming flag is set (the default). Otherwise
     * the run is blocked only while data is connected and roaming.
     */
    private boolean isRoamingAllowed()
    {
        SpeedTestConfig settings = this.settings;
        if (settings == null)
        {
            return true;
        }
        if (settings.getBoolean("tm.core.st.run.roaming", true))
        {
            return true;
        }
        return !NetworkUtil.isDataConnected() || !NetworkUtil.isRoaming();
    }

    /**
     * Phase 3. Unlike startDownload it resets only the upload value and the samples, then opens
     * the SpeedTestUL block and uploads to the upload server.
     */
    private void startUpload()
    {
        this.testPhase = 3;
        this.uploadMbps = 0;
        this.sampleCount = 0;
        Arrays.fill(this.samples, null);
        this.logBuilder.setLength(0);
        this.logBuilder.append("SpeedTestUL{v{3}");
        this.logBuilder.append("tputcalc{" + this.settings.getInt("tm.core.st.tput.method", 1) + "}");
        this.phaseStartTime = SystemInfo.getPrimaryCounter();
        if (this.uploadTest == null)
        {
            this.uploadTest = new ThroughputTest(this.handler, this.settings.getInt("core.st.ul.streams", 2),
                    ThroughputCalculationMethod.fromInteger(this.settings.getInt("tm.core.st.tput.method", 1)), false);
        }
        logEnvironment("envInit");
        logEnvironment("envPre");
        this.uploadTest.startUpload(this.serverSelector.getUploadEntry().url, getUploadSize());
    }

    /**
     * Phase 4. It starts the ICMP ping worker against the host taken from the ping server entry
     * and writes a PingICMP header with the command line as text. The result comes back as message
     * 304.
     */
    private void startIcmpPing()
    {
        this.logBuilder.setLength(0);
        this.testPhase = 4;
        this.pingAvgMs = 0;
        this.pingMinMs = 0;
        this.pingMaxMs = 0;
        this.jitter = 0;
        this.sampleCount = 0;
        Arrays.fill(this.samples, null);
        String host = PingUtils.getIcmpHost(this.serverSelector.getPingEntry().url);
        // The worker thread is created here but started only after the log header and envPre block
        // are written, so its result is appended to a complete header.
        this.currentTask = new PingTask(this.handler, host, PingTask.Mode.ICMP_URL, this.settings);
        this.workerThread = new Thread(this.currentTask);
        this.phaseStartTime = SystemInfo.getPrimaryCounter();
        this.logBuilder.setLength(0);
        this.logBuilder.append("PingICMP{v{3}");
        this.logBuilder.append("url{");
        this.logBuilder.append(host);
        this.logBuilder.append("}");
        this.logBuilder.append("cmd{");
        this.logBuilder.append("ping");
        this.logBuilder.append(" ");
        this.logBuilder.append(this.settings.getPingArguments());
        this.logBuilder.append(" ");
        this.logBuilder.append(host);
        this.logBuilder.append("}");
        this.logBuilder.append("dt{");
        this.logBuilder.append(DateUtil.formatDateTime(this.phaseStartTime));
        this.logBuilder.append("}");
        logEnvironment("envPre");
        this.workerThread.start();
    }

    /**
     * Phase 1 entry. The record is created or reused and stamped with the run start. Only on Wi-Fi
     * is a UPnP query sent to the default server URL.
     */
    private void startUpnpQuery()
    {
        this.result = getResult();
        this.result.setTimestamp(this.startTime);
        if (isWifi())
        {
            this.currentTask = new UpnpLinkPropertiesTask(this.handler, this.serverSelector.getDefaultEntry().url);
            this.workerThread = new Thread(this.currentTask);
            this.workerThread.start();
            return;
        }
        // Off Wi-Fi the query is skipped and message 320, which has no case, just reaches the
        // callback with progress 0.
        this.handler.obtainMessage(320, null).sendToTarget();
    }

    /**
     * Starts a StatusFetchTask against the gateway when the BSSID's stored vendor is this query's
     * target type, or is unknown while the tm.core.st.iad.tae flag is on. It returns true only
     * when the task was started; a null WifiInfo returns false.
     */
    private boolean startEasyBoxQuery()
    {
        this.wifiInfo = PlatformRegistry.wifi().getConnectionInfo();
        WifiInfo wifiInfo = this.wifiInfo;
        if (wifiInfo != null)
        {
            String bssid = wifiInfo.getBSSID();
            this.routerType = RouterVendors.getInstance().getVendor(bssid);
            // && binds tighter than ||, so the flag matters only for unknown vendors, and a known
            // target vendor always triggers the query.
            if (this.routerType == RouterVendors.VendorType.UNKNOWN && this.settings.getBoolean("tm.core.st.iad.tae", false)
                    || this.routerType == RouterVendors.VendorType.EASYBOX)
            {
                String gateway = NetworkUtil.getGatewayAddress();
                this.currentTask = new StatusFetchTask(this.handler, gateway);
                this.workerThread = new Thread(this.currentTask);
                this.workerThread.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Phase 6. It clears the latency fields and both ping error codes, then starts five HTTP pings
     * against the ping server; the list of samples comes back as message 312.
     */
    private void startHttpPing()
    {
        this.testPhase = 6;
        this.latencyAvg = 0;
        this.latencyMin = 0;
        this.latencyMax = 0;
        this.pingTime = 0;
        this.httpPingError = 0;
        this.pingError = 0;
        this.sampleCount = 0;
        Arrays.fill(this.samples, null);
        String url = PingUtils.getHttpPingUrl(this.serverSelector.getPingEntry().url);
        // The 5 requests match the trimmed-average case in evaluateHttpPing, which applies only
        // when exactly five samples arrive.
        this.currentTask = new HttpPingTask(this.handler, url, 5);
        this.workerThread = new Thread(this.currentTask);
        this.phaseStartTime = SystemInfo.getPrimaryCounter();
        this.logBuilder.setLength(0);
        this.logBuilder.append("PingHTTP{v{3}");
        this.logBuilder.append("url{");
        this.logBuilder.append(url);
        this.logBuilder.append("}");
        this.logBuilder.append("dt{");
        this.logBuilder.append(DateUtil.formatDateTime(this.phaseStartTime));
        this.logBuilder.append("}");
        logEnvironment("envPre");
        this.workerThread.start();
    }

    /**
     * Phase 5. With a record, it opens the WebDownload block and either closes it at once as
     * skipped, or takes traffic baselines and sets the page URL. The block stays open until
     * finishWebDownload closes it.
     */
    private void startWebDownload()
    {
        this.testPhase = 5;
        this.sampleCount = 0;
        this.requestCount = 0;
        Arrays.fill(this.samples, null);
        this.phaseStartTime = SystemInfo.getPrimaryCounter();
        this.logBuilder.setLength(0);
        if (this.result != null)
        {
            this.logBuilder.append("WebDownload{v{1}");
            this.logBuilder.append("dt{");
            this.logBuilder.append(DateUtil.formatDateTime(this.phaseStartTime));
            this.logBuilder.append("}");
            logEnvironment("envPre");
            this.logBuilder.append("skipped{");
            // Skipping depends on earlier download and upload results unless forced web is set, so
            // this phase has to run after them.
            boolean skipped = !isWebAllowed();
            this.logBuilder.append(skipped);
            this.logBuilder.append("}");
            if (skipped)
            {
                // A skipped block is closed and appended here, because no 403 message will come to
                // finish it.
                this.logBuilder.append("}");
                this.resultBuilder.append(this.logBuilder.toString());
                return;
            }
            long now = SystemInfo.getPrimaryCounter();
            // The baselines are taken before the page loads; finishWebDownload subtracts them to
            // get the bytes the page moved.
            this.uidRxBytes = TrafficStatsReader.getUidRxBytes(this.appUid, now);
            this.uidTxBytes = TrafficStatsReader.getUidTxBytes(this.appUid, now);
            this.mobileRxBytes = TrafficStats.getMobileRxBytes();
            this.mobileTxBytes = TrafficStats.getMobileTxBytes();
            this.totalRxBytes = TrafficStats.getTotalRxBytes();
            this.totalTxBytes = TrafficStats.getTotalTxBytes();
            this.webUrl = buildWebUrl();
            this.result.webUrl = this.webUrl;
        }
    }

    /**
     * Ends a run. It notifies the mediator and lets the location listener change its updates. With
     * a record it adds a fix no older than 300 s, stores the record if allowed and sends the
     * report, then clears the logs, errors and samples.
     */
    private void finish()
    {
        CoreMediator.instance.onSpeedTestFinished();
        LocationUpdater updater = this.locationListener;
        if (updater != null)
        {
            updater.requestUpdates();
        }
        if (this.result != null)
        {
            Location location = getRecentLocation();
            if (location != null)
            {
                this.result.setLatitude(location.getLatitude());
                this.result.setLongitude(location.getLongitude());
            }
            CoreEvents.speedTestFinished();
            // A record is saved only when storetodb (default true) and storeResult are both true;
            // the phase flags are copied so the stored row shows which phases were enabled.
            if (this.settings.getBoolean("tm.core.st.flag.storetodb", true) && this.storeResult)
            {
                this.result.networks = Serializer.serialize(this.speedtestNetworks);
                this.result.downloadEnabled = this.settings.getBoolean("tm.core.st.flag.dl", false);
                this.result.uploadEnabled = this.settings.getBoolean("tm.core.st.flag.ul", false);
                this.result.httpPingEnabled = this.settings.getBoolean("tm.core.st.flag.httping", false);
                this.result.pingEnabled = this.settings.getBoolean("tm.core.st.flag.ping", false);
                this.result.webEnabled = this.settings.getBoolean("tm.core.st.flag.web", false);
                this.result.videoEnabled = this.settings.getBoolean("tm.core.st.flag.video", false);
                SpeedTestStore.save(this.result);
            }
            ReportMessage report = new ReportMessage().init();
            if (this.settings.getTypeName().equals("automatic"))
            {
                report.type = ReportMessage.Type.AUTOSPEEDTEST;
            }
            // Cancelled runs are never marked as having errors; otherwise any download, upload,
            // ICMP or HTTP ping error code marks the report.
            if (!this.cancelled && (this.errorCode != 0 || this.pingError != 0 || this.httpPingError != 0))
            {
                report.hasErrors = true;
            }
            report.payload = buildReport();
            HttpSender.send(report);
        }
        // Clearing the buffers here stops a later run from inheriting this run's log text.
        this.logBuilder.setLength(0);
        this.resultBuilder.setLength(0);
        this.cancelled = false;
        this.errorCode = 0;
        this.sampleCount = 0;
        Arrays.fill(this.samples, null);
        // Drops cancel messages still queued, so a second cancel cannot finish the run twice.
        this.handler.removeMessages(1);
    }

    /**
     * Builds the payload in a fixed order: trace data, then the stats collector's entries when it
     * is enabled, then resultBuilder. For API-started runs resultBuilder is also copied into the
     * trace manager's API log first.
     */
    private String buildReport()
    {
        if (this.settings instanceof ApiSpeedTestConfig)
        {
            TraceManager trace = CoreMediator.getTraceManager();
            if (trace != null)
            {
                trace.apiLog.append(this.resultBuilder);
            }
        }
        StringBuilder builder = new StringBuilder(50000);
        TraceManager trace = CoreMediator.getTraceManager();
        if (trace != null)
        {
            trace.appendTrace(builder);
        }
        if (this.statsCollector.isEnabled())
        {
            TraceWriter writer = new TraceWriter();
            this.statsCollector.writeTo(writer);
            builder.append(writer.toString());
        }
        return builder.append(this.resultBuilder).toString();
    }

    /**
     * Requests feedback for the best known location, or 0,0 when there is none. Both outcomes come
     * back as message 601. Without a record, 601 is posted at once with an empty object, which
     * handleFeedback ignores before posting 602.
     */
    private void requestFeedback()
    {
        Location location = getBestLocation();
        if (this.result != null)
        {
            double latitude;
            double longitude;
            if (location != null)
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            else
            {
                latitude = 0.0;
                longitude = 0.0;
            }
            new QosRequest();
            QosRequest.request(this, latitude, longitude, 2000);
            return;
        }
        this.handler.obtainMessage(601, new JSONObject()).sendToTarget();
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI. No active network, or any exception, counts as not
     * Wi-Fi.
     */
    private static boolean isWifi()
    {
        try
        {
            NetworkInfo info = PlatformRegistry.connectivity().getActiveNetworkInfo();
            if (info != null)
            {
                return 1 == info.getType();
            }
        }
        catch (Exception ex)
        {
            // treated as not connected via wifi
        }
        return false;
    }

    /**
     * Closes the web phase on the first completion message. It stores the end time, computes the
     * duration from the first request start, turns the baselines into deltas, sets the web volume
     * in units of 1024 bytes and logs per-request offsets and counters. It returns the duration.
     */
    private int finishWebDownload(long time)
    {
        this.requestCount++;
        if (this.sampleCount > 0)
        {
            Timestamps[] samples = this.samples;
            int index = 0;
            Timestamps entry = samples[0];
            if (entry.count > 0)
            {
                // The end time goes into the slot of the last recorded request. With start[0] 1000
                // and time 3500 the duration is 2500.
                entry.end[entry.count - 1] = time;
                this.durationMs = (int) (entry.end[entry.count - 1] - entry.start[0]);
                SpeedTestRecord result = this.result;
                if (result != null)
                {
                    result.webDuration = this.durationMs;
                    long now = SystemInfo.getPrimaryCounter();
                    this.uidRxBytes = TrafficStatsReader.getUidRxBytes(this.appUid, now) - this.uidRxBytes;
                    this.uidTxBytes = TrafficStatsReader.getUidTxBytes(this.appUid, now) - this.uidTxBytes;
                    this.mobileRxBytes = TrafficStats.getMobileRxBytes() - this.mobileRxBytes;
                    this.mobileTxBytes = TrafficStats.getMobileTxBytes() - this.mobileTxBytes;
                    this.totalRxBytes = TrafficStats.getTotalRxBytes() - this.totalRxBytes;
                    this.totalTxBytes = TrafficStats.getTotalTxBytes() - this.totalTxBytes;
                    // Mobile byte counters are used on a mobile bearer and total counters
                    // otherwise; 307200 received bytes give webVolume 300.
                    if (NetworkUtil.isMobileNetwork(false))
                    {
                        this.result.webVolume = (int) (this.mobileRxBytes / 1024L);
                    }
                    else
                    {
                        this.result.webVolume = (int) (this.totalRxBytes / 1024L);
                    }
                    this.logBuilder.append("urld{");
                    this.logBuilder.append("c{");
                    this.logBuilder.append(entry.count);
                    this.logBuilder.append("}");
                    for (; index < entry.count; index++)
                    {
                        this.logBuilder.append("u");
                        this.logBuilder.append(index);
                        this.logBuilder.append("{");
                        this.logBuilder.append(this.result.webUrl);
                        this.logBuilder.append("#");
                        // Each request is logged as the page URL plus its start offset from the
                        // phase start, for example u0{url#120}.
                        int offset = (int) (entry.start[index] - this.phaseStartTime);
                        this.logBuilder.append(offset);
                        this.logBuilder.append("}");
                    }
                    this.logBuilder.append("}");
                    this.logBuilder.append("stopt{");
                    this.logBuilder.append(this.durationMs);
                    this.logBuilder.append("}");
                    this.logBuilder.append("rxUid{").append(this.uidRxBytes).append("}");
                    this.logBuilder.append("txUid{").append(this.uidTxBytes).append("}");
                    this.logBuilder.append("rxM{").append(this.mobileRxBytes).append("}");
                    this.logBuilder.append("txM{").append(this.mobileTxBytes).append("}");
                    this.logBuilder.append("rxW{").append(this.totalRxBytes).append("}");
                    this.logBuilder.append("txW{").append(this.totalTxBytes).append("}");
                }
            }
        }
        // This tail is written even when no sample or record exists, so the WebDownload block is
        // always closed and appended.
        logEnvironment("envPost");
        appendError();
        this.logBuilder.append("}");
        this.resultBuilder.append(this.logBuilder.toString());
        return this.durationMs;
    }

    /**
     * Aggregates the HTTP ping samples into min, max, mean, population standard deviation and a
     * trimmed mean. It logs delays, lengths and connection info unless cancelled or failed, stores
     * the values in the record and returns the mean.
     */
    private int evaluateHttpPing(List<HttpPingSample> list)
    {
        int size = list.size();
        int[] delays = new int[size];
        int[] lengths = new int[size];
        List<String> remoteIps = new ArrayList<>(size);
        Set<InetAddress> addresses = new HashSet<>(size);
        int min = 0;
        int sum = 0;
        int max = 0;
        for (int index = 0; index < size; index++)
        {
            HttpPingSample sample = list.get(index);
            remoteIps.add(sample.remoteIp);
            addresses.addAll(sample.addresses);
            int delay = sample.delay;
            // min starts at 0 and is seeded from the first delay. A zero delay resets the seed, so
            // the next delay is taken as min again.
            if (min == 0)
            {
                min = delay;
            }
            min = Math.min(delay, min);
            max = Math.max(delay, max);
            // The last sample with a positive error code sets the error code and message for the
            // whole phase.
            if (sample.errorCode > 0)
            {
                this.errorCode = sample.errorCode;
                this.errorMessage = sample.errorMessage;
            }
            delays[index] = delay;
            // The content length is logged when positive, else the sample's elapsed end minus
            // start.
            lengths[index] = sample.contentLength > 0 ? sample.contentLength : sample.endTime - sample.startTime;
            sum += delay;
        }
        double stdDev;
        int trimmedAvg;
        int avg;
        if (size > 0)
        {
            avg = (int) ((double) sum / size);
            double squares = 0.0;
            for (int index = 0; index < size; index++)
            {
                int diff = delays[index] - avg;
                squares += diff * diff;
            }
            stdDev = Math.sqrt(squares / size);
            // Delays 20,30,25,40,35 give sum 150, avg 30, squared deviations 250, stdDev
            // sqrt(50)=7.07, and, after sorting to 20,25,30,35,40, trimmed (150-35-40)/3=25.
            if (size == 5)
            {
                // average without the two slowest requests
                int[] sorted = new int[size];
                System.arraycopy(delays, 0, sorted, 0, size);
                Arrays.sort(sorted);
                trimmedAvg = (int) ((double) (sum - sorted[3] - sorted[4]) / 3.0);
            }
            else
            {
                trimmedAvg = 0;
            }
        }
        else
        {
            avg = 0;
            trimmedAvg = 0;
            stdDev = 0.0;
        }
        // httpPingError keeps the phase's code, because errorCode is cleared a few steps later.
        int error = this.httpPingError = this.errorCode;
        if (!this.cancelled && error == 0)
        {
            logEnvironment("envPost");
            this.logBuilder.append("delay{");
            for (int index = 0; index < size; index++)
            {
                this.logBuilder.append(delays[index]);
                this.logBuilder.append("#");
            }
            if (size > 0)
            {
                this.logBuilder.append(avg);
                this.logBuilder.append("#");
                this.logBuilder.append(String.format(Locale.US, "%.2f", Double.valueOf(stdDev)));
            }
            this.logBuilder.append("}");
            if (size > 0)
            {
                this.logBuilder.append("len{");
                for (int index = 0; index < size; index++)
                {
                    this.logBuilder.append(lengths[index]);
                    this.logBuilder.append("#");
                }
                this.logBuilder.append("}");
            }
            for (int index = 0; index < size; index++)
            {
                this.logBuilder.append("conn{");
                HttpPingSample sample = list.get(index);
                this.logBuilder.append(sample.connectionInfo);
                this.logBuilder.append("}");
            }
        }
        appendRemoteIps(remoteIps);
        DnsUtil.appendAddresses(this.logBuilder, addresses);
        appendError();
        // Clearing the error here keeps a failed HTTP ping from being logged again by the next
        // phase's appendError.
        this.errorCode = 0;
        this.errorMessage = "";
        this.logBuilder.append("}");
        this.resultBuilder.append(this.logBuilder.toString());
        // A cancel during this phase ends the run through abort(false), which gives no cancel
        // reason.
        if (this.cancelled)
        {
            abort(false);
        }
        this.latencyAvg = avg;
        this.latencyMin = min;
        this.latencyMax = max;
        int deviation = (int) stdDev;
        this.pingTime = trimmedAvg;
        SpeedTestRecord result = this.result;
        if (result != null)
        {
            result.httpPingAvg = this.latencyAvg;
            result.httpPingMin = this.latencyMin;
            result.httpPingMax = this.latencyMax;
            result.httpPingDeviation = deviation;
        }
        return avg;
    }

    /**
     * Builds disclaimerConfig from the JSON array in the bundle. An entry whose mcc matches the
     * current operator is chosen; if none does, the last entry with mcc 0 is used. A parse error
     * is reported and leaves the defaults.
     */
    private void parseDisclaimer(Bundle bundle)
    {
        this.disclaimerConfig = new ProbeState();
        if (bundle != null && bundle.containsKey("SPEEDTEST_DISCLAIMER_TEXT"))
        {
            try
            {
                OperatorInfo operator = NetworkUtil.getOperator();
                JSONArray array = new JSONArray(bundle.getString("SPEEDTEST_DISCLAIMER_TEXT"));
                if (array.length() > 0)
                {
                    // an entry for the current MCC wins over the default entry with MCC 0
                    JSONObject selected = null;
                    for (int index = 0; index < array.length(); index++)
                    {
                        JSONObject entry = (JSONObject) array.get(index);
                        if (entry.has("mcc"))
                        {
                            // The loop stops at the first exact match, so an exact entry wins even
                            // when mcc 0 entries come before it. Entries without an mcc key are
                            // skipped.
                            int mcc = entry.optInt("mcc", 0);
                            if (mcc == operator.mcc)
                            {
                                selected = entry;
                                break;
                            }
                            if (mcc == 0)
                            {
                                selected = entry;
                            }
                        }
                    }
                    ProbeState config = this.disclaimerConfig;
                    if (selected != null)
                    {
                        try
                        {
                            // notification_all is applied first and sets both bearers. The Wi-Fi
                            // and mobile sections that follow override only their own bearer, so
                            // this order has to stay.
                            if (selected.has("notification_all"))
                            {
                                JSONObject notification = selected.getJSONObject("notification_all");
                                if (notification.has("enabled"))
                                {
                                    config.mobileEnabled = notification.optInt("enabled", 0) > 0;
                                    config.wifiEnabled = notification.optInt("enabled", 0) > 0;
                                }
                                config.mobileText = notification.toString();
                                config.wifiText = notification.toString();
                            }
                            if (selected.has("notification_wifi"))
                            {
                                JSONObject notification = selected.getJSONObject("notification_wifi");
                                if (notification.has("enabled"))
                                {
                                    config.wifiEnabled = notification.optInt("enabled", 0) > 0;
                                }
                                config.wifiText = notification.toString();
                            }
                            if (selected.has("notification_mobile"))
                            {
                                JSONObject notification = selected.getJSONObject("notification_mobile");
                                if (notification.has("enabled"))
                                {
                                    config.mobileEnabled = notification.optInt("enabled", 0) > 0;
                                }
                                config.mobileText = notification.toString();
                            }
                        }
                        catch (JSONException ex)
                        {
                            CoreMediator.reportException(ex);
                        }
                    }
                }
            }
            catch (JSONException ex)
            {
                CoreMediator.reportException(ex);
            }
        }
    }

    /**
     * Closes a ping block with the raw response and any error. A cancel is logged as code 500
     * without a message; the message is logged only when it is non-empty.
     */
    private void appendPingResult(PingResult ping)
    {
        logEnvironment("envPost");
        String response = ping.response;
        this.logBuilder.append("resp{");
        this.logBuilder.append(response);
        this.logBuilder.append("}");
        if (ping.errorCode > 0 || this.cancelled)
        {
            this.logBuilder.append("errorCode{");
            if (this.cancelled)
            {
                this.logBuilder.append(500);
            }
            else
            {
                this.logBuilder.append(ping.errorCode);
            }
            this.logBuilder.append("}");
            if (!this.cancelled)
            {
                String errorMessage = this.errorMessage;
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    this.logBuilder.append("errorMsg{");
                    // Braces are stripped because they delimit the log fields and would break the
                    // nesting.
                    this.logBuilder.append(this.errorMessage.replace("{", "").replace("}", ""));
                    this.logBuilder.append("}");
                }
            }
        }
        this.logBuilder.append("}");
        this.resultBuilder.append(this.logBuilder.toString());
    }

    private void resolveHost(String url)
    {
        new HostResolveTask(url, this.logBuilder).execute();
    }

    /**
     * Writes an environment block (start time, signal and best location) into the given buffer,
     * with or without the tag name. For envPre and envPost tags it also posts the signal level as
     * message 24, which reaches the callback as INSTANT_MEASURE.
     */
    private void appendEnvironment(String tag, StringBuilder builder, boolean withTag)
    {
        CellLocation.requestLocationUpdate();
        if (withTag)
        {
            ReportBuilder.appendEnvironment(builder, tag, this.startTime, this.connectionState, getBestLocation());
        }
        else
        {
            ReportBuilder.appendEnvironment(builder, this.startTime, this.connectionState, getBestLocation());
        }
        if (("envPre".equals(tag) || "envPost".equals(tag)) && this.connectionState != null && this.handler != null)
        {
            Message message = new Message();
            message.what = 24;
            message.arg1 = this.connectionState.level;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Adds an irqs entry only when the list has interruptions; an empty list leaves the log
     * unchanged.
     */
    private static void appendInterruptions(StringBuilder builder, List<Interruption> list)
    {
        if (!list.isEmpty())
        {
            TraceWriter writer = new TraceWriter();
            writer.add("irqs", list);
            builder.append(writer.toString());
        }
    }

    /**
     * Ends the run through the cancel message. An error passes the CANCELED_ERROR reason and sets
     * cancelled, so appendError writes 500 and finish does not mark errors. A normal end passes
     * -1, so case 1 adds no reason.
     */
    private void abort(boolean error)
    {
        sendCancel(error ? SpeedTestListener.CancelReason.CANCELED_ERROR.toInteger() : -1);
        if (error)
        {
            this.cancelled = true;
        }
    }

    private static boolean is4g()
    {
        try
        {
            // Any exception while reading the network type counts as not 4G.
            return NetworkTypes.getNetworkClass(NetworkTypes.getNetworkType()) == NetworkTypes.NetworkClass.CLASS_4G;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * The configured sizes are in units of 1048576 bytes; a Wi-Fi setting of 10 gives 10485760.
     * Wi-Fi is checked before 4G, and the other value covers the remaining bearers.
     */
    private int getDownloadSize()
    {
        if (isWifi())
        {
            return this.settings.getDownloadSizeWifi() * 1048576;
        }
        if (is4g())
        {
            return this.settings.getDownloadSize4g() * 1048576;
        }
        return this.settings.getDownloadSizeOther() * 1048576;
    }

    /**
     * Joins the download server URL with the path for the bearer, checking Wi-Fi, then 4G, then
     * other.
     */
    private String getDownloadUrl()
    {
        String host = this.serverSelector.getDownloadEntry().url;
        return isWifi() ? host + this.settings.getDownloadPathWifi() : is4g() ? host + this.settings.getDownloadPath4g() : host + this.settings.getDownloadPathOther();
    }

    private int getUploadSize()
    {
        if (isWifi())
        {
            return this.settings.getUploadSizeWifi() * 1048576;
        }
        if (is4g())
        {
            return this.settings.getUploadSize4g() * 1048576;
        }
        return this.settings.getUploadSizeOther() * 1048576;
    }

    /**
     * Forced web always allows the phase. Otherwise it needs a record whose download and upload
     * throughput reach 200 and 100, and whose volumes reach 153600 and 76800.
     */
    private boolean isWebAllowed()
    {
        if (this.settings.getBoolean("tm.core.st.flag.forcedweb", false))
        {
            return true;
        }
        SpeedTestRecord result = this.result;
        if (result == null)
        {
            return false;
        }
        return result.downloadThroughput >= 200 && result.uploadThroughput >= 100 && result.downloadVolume >= 153600 && result.uploadVolume >= 76800;
    }

    /**
     * Writes speedtestType{...} and speedtestCounter{mobile#wifi}, bumping the counter of the
     * active bearer type (1 Wi-Fi, 0 mobile) in preferences. Any failure leaves the counter field
     * empty.
     */
    private void appendCounters()
    {
        try
        {
            this.logBuilder.append("speedtestType{");
            try
            {
                this.logBuilder.append(this.settings.getTypeName());
            }
            catch (Exception ex)
            {
                // the type stays empty
            }
            this.logBuilder.append("}");
        }
        catch (Exception ex)
        {
            // the type is optional
        }
        this.logBuilder.append("speedtestCounter{");
        try
        {
            // Only the day of the month is compared with the stored day to decide a reset.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // daily counters restart on a new day
            if (AppPrefs.getSpeedtestCounterDay() != day)
            {
                AppPrefs.setDailyMobileCount(0);
                AppPrefs.setDailyWifiCount(0);
            }
            // With no active network, getActiveNetworkInfo returns null and the exception empties
            // the counter field; the stored day is not updated then.
            int type = PlatformRegistry.connectivity().getActiveNetworkInfo().getType();
            if (type == 1)
            {
                AppPrefs.setDailyWifiCount(AppPrefs.getDailyWifiCount() + 1);
            }
            if (type == 0)
            {
                AppPrefs.setDailyMobileCount(AppPrefs.getDailyMobileCount() + 1);
            }
            this.logBuilder.append(AppPrefs.getDailyMobileCount()).append("#").append(AppPrefs.getDailyWifiCount());
            AppPrefs.setSpeedtestCounterDay(day);
        }
        catch (Exception ex)
        {
            // the counter stays empty
        }
        this.logBuilder.append("}");
    }

    /**
     * Appends errorCode and errorMsg when an error or cancel is pending, using the same rules as
     * the ping block.
     */
    private void appendError()
    {
        if (this.errorCode > 0 || this.cancelled)
        {
            this.logBuilder.append("errorCode{");
            if (this.cancelled)
            {
                this.logBuilder.append(500);
            }
            else
            {
                this.logBuilder.append(this.errorCode);
            }
            this.logBuilder.append("}");
            if (!this.cancelled)
            {
                String errorMessage = this.errorMessage;
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    this.logBuilder.append("errorMsg{");
                    this.logBuilder.append(this.errorMessage.replace("{", "").replace("}", ""));
                    this.logBuilder.append("}");
                }
            }
        }
    }

    /**
     * Collects the download results, stores throughput and volume in the record and saved
     * preferences, logs limits, addresses, interruptions and the four result values, and closes
     * the block. On an error with skip enabled, or on cancel, it ends the run.
     */
    private int finishDownload()
    {
        ThroughputTest test = this.downloadTest;
        this.downloadMbps = test.getResult(-1);
        this.downloadAvg = test.getAverage();
        this.downloadB50 = test.getB50(-1);
        this.downloadB60 = test.getB60(-1);
        int volume = test.getVolume();
        this.errorCode = test.getErrorCode();
        this.errorMessage = test.getErrorMessage();
        SpeedTestRecord result = this.result;
        boolean failed = false;
        if (result != null)
        {
            int throughput = result.downloadThroughput = this.downloadMbps;
            result.downloadVolume = volume;
            // The last download throughput and its time feed hasSufficientThroughput in later
            // runs.
            AppPrefs.setLastDownloadThroughput((long) throughput);
            AppPrefs.setLastDownloadTimestamp(this.result.getTimestamp());
            // networkType 0 means a non-mobile bearer and 1 a mobile one; handleFeedback uses it
            // to choose the w or m value.
            this.networkType = !NetworkUtil.isMobileNetwork(false) ? 0 : 1;
            logEnvironment("envPost");
            this.logBuilder.append("maxDurationSec{").append(ThroughputTest.getMaxDurationSec()).append("}");
            // Shifting right by 20 turns bytes into units of 1048576.
            this.logBuilder.append("maxDataVolumeMB{").append(test.maxBytes >> 20).append("}");
            this.logBuilder.append("url{").append(test.url).append("}");
            appendRemoteIps(test.remoteIps);
            DnsUtil.appendAddresses(this.logBuilder, test.addresses);
            appendInterruptions(this.logBuilder, test.interruptions);
            this.logBuilder.append("clientResultMain{").append(this.downloadMbps).append("}");
            this.logBuilder.append("clientResultAvg{").append(this.downloadAvg).append("}");
            this.logBuilder.append("clientResultB50{").append(this.downloadB50).append("}");
            this.logBuilder.append("clientResultB60{").append(this.downloadB60).append("}");
            test.appendDetails(this.logBuilder);
            appendError();
        }
        this.logBuilder.append("}");
        this.resultBuilder.append(this.logBuilder.toString());
        if (this.errorCode > 0)
        {
            failed = true;
        }
        // With the default skip true, a download error stops the remaining phases. With skip false
        // the run goes on despite the error, and a cancel always ends it.
        if (failed && this.settings.getBoolean("tm.core.st.skip", true) || this.cancelled)
        {
            abort(failed);
        }
        return this.downloadMbps;
    }

    /**
     * Does for upload what finishDownload does, but logs the configured upload limit in kB instead
     * of duration and volume limits, and saves nothing to preferences.
     */
    private int finishUpload()
    {
        ThroughputTest test = this.uploadTest;
        this.uploadMbps = test.getResult(-1);
        this.uploadAvg = test.getAverage();
        this.uploadB50 = test.getB50(-1);
        this.uploadB60 = test.getB60(-1);
        int volume = test.getVolume();
        this.errorCode = test.getErrorCode();
        this.errorMessage = test.getErrorMessage();
        SpeedTestRecord result = this.result;
        if (result != null)
        {
            result.uploadThroughput = this.uploadMbps;
            result.uploadVolume = volume;
            logEnvironment("envPost");
            // The limit is computed again for the current bearer; 5 × 1048576 bytes logs as 5120.
            int maxKb = getUploadSize() / 1024;
            this.logBuilder.append("maxkBytes{");
            this.logBuilder.append(maxKb);
            this.logBuilder.append("}");
            this.logBuilder.append("url{").append(test.url).append("}");
            appendRemoteIps(test.remoteIps);
            DnsUtil.appendAddresses(this.logBuilder, test.addresses);
            appendInterruptions(this.logBuilder, test.interruptions);
            this.logBuilder.append("clientResultMain{").append(this.uploadMbps).append("}");
            this.logBuilder.append("clientResultAvg{").append(this.uploadAvg).append("}");
            this.logBuilder.append("clientResultB50{").append(this.uploadB50).append("}");
            this.logBuilder.append("clientResultB60{").append(this.uploadB60).append("}");
            test.appendDetails(this.logBuilder);
            appendError();
        }
        this.logBuilder.append("}");
        this.resultBuilder.append(this.logBuilder.toString());
        boolean failed;
        if (this.errorCode > 0)
        {
            failed = true;
        }
        else
        {
            failed = false;
        }
        if (failed && this.settings.getBoolean("tm.core.st.skip", true) || this.cancelled)
        {
            abort(failed);
        }
        return this.uploadMbps;
    }

    /**
     * Default is the website server plus /testpage_km/. The custom-web flag replaces it with the
     * custom URL; otherwise the first configured web path, if any, replaces the default path.
     */
    private String buildWebUrl()
    {
        String host = this.serverSelector.getWebsiteEntry().url;
        String url = host + "/testpage_km/";
        if (this.settings.getBoolean("core.st.web.cust.ea", false))
        {
            url = this.settings.getCustomWebUrl();
        }
        else
        {
            String[] paths = this.settings.getWebPaths();
            if (paths != null && paths.length > 0)
            {
                url = host + "/" + paths[0] + "/";
            }
        }
        return url;
    }

    /**
     * Phase 8. It posts 708 to announce the phase, then starts the video task, which reports
     * through messages 700 to 725.
     */
    private void startVideo()
    {
        this.handler.sendEmptyMessage(708);
        this.videoTest = new VideoTestTask(this.settings, this.handler, this.mediaPlayer);
        this.videoTest.start();
    }

    /**
     * Appends remIP{a#b#...}; a null or empty list adds nothing.
     */
    private void appendRemoteIps(List<String> list)
    {
        if (list != null && !list.isEmpty())
        {
            String joined = TextUtils.join("#", list);
            StringBuilder builder = this.logBuilder;
            if (builder != null)
            {
                builder.append("remIP{").append(joined).append("}");
            }
        }
    }

    /**
     * Applies the server feedback to the record. The w values are used when networkType is 0 and
     * the m values otherwise, each cast to int (3.7 gives 3), except vtp, which is read as a long.
     * It always posts 602 afterwards.
     */
    private void handleFeedback(JSONObject feedback)
    {
        this.feedbackJson = feedback;
        String key;
        if (this.networkType == 0)
        {
            key = "w";
        }
        else
        {
            key = "m";
        }
        JSONObject json = this.feedbackJson;
        if (json != null && json.length() > 0)
        {
            try
            {
                // throws if the response carries no result code
                this.feedbackJson.getInt("res");
                // An exception in one entry stops the loop; entries applied before it stay in the
                // record.
                JSONArray entries = this.feedbackJson.getJSONArray("fbk");
                for (int index = 0; index < entries.length(); index++)
                {
                    JSONObject entry = entries.getJSONObject(index);
                    String type = entry.getString("t");
                    if ("d".equals(type))
                    {
                        this.downlinkFeedback = (int) entry.getDouble(key);
                        this.result.downloadFeedback = this.downlinkFeedback;
                    }
                    else if ("u".equals(type))
                    {
                        this.uplinkFeedback = (int) entry.getDouble(key);
                        this.result.uploadFeedback = this.uplinkFeedback;
                    }
                    else if ("p".equals(type))
                    {
                        int value = (int) entry.getDouble(key);
                        this.result.pingFeedback = value;
                    }
                    else if ("vl".equals(type))
                    {
                        int value = (int) entry.getDouble(key);
                        this.result.videoLoadFeedback = value;
                    }
                    else if ("vs".equals(type))
                    {
                        int value = (int) entry.getDouble(key);
                        this.result.videoStallFeedback = value;
                    }
                    else if ("vtp".equals(type))
                    {
                        long value = entry.getLong(key);
                        this.result.videoThroughputFeedback = value;
                    }
                }
            }
            catch (Exception ex)
            {
                // incomplete feedback is ignored
            }
        }
        this.handler.sendEmptyMessage(602);
    }

    /**
     * Allows a phase when no minimum is set, when the last download result is more than 7200000 ms
     * old or in the future by that much, or when it is strictly above the minimum; a last
     * throughput equal to the minimum blocks.
     */
    private static boolean hasSufficientThroughput(long minThroughput)
    {
        // no limit or a stale download result does not block the test
        if (minThroughput <= 0L)
        {
            return true;
        }
        long lastThroughput = AppPrefs.getLastDownloadThroughput();
        long lastTimestamp = AppPrefs.getLastDownloadTimestamp();
        if (Math.abs(SystemInfo.getPrimaryCounter() - lastTimestamp) > 7200000L)
        {
            return true;
        }
        return lastThroughput > minThroughput;
    }

    /**
     * Builds an untagged environment block in a fresh buffer for the video task; the tag still
     * decides whether message 24 is posted.
     */
    private String captureEnvironment(String tag)
    {
        StringBuilder builder = new StringBuilder(2048);
        appendEnvironment(tag, builder, false);
        return builder.toString();
    }

    private void logEnvironment(String tag)
    {
        appendEnvironment(tag, this.logBuilder, true);
    }

    /**
     * Starts from the platform's last location and swaps in the runner's own GPS fix when
     * LocationUtil judges it better.
     */
    private Location getBestLocation()
    {
        Location location = LocationUtil.getLastLocation();
        LocationUpdater updater = this.locationListener;
        if (updater != null)
        {
            Location candidate = updater.lastLocation;
            if (LocationUtil.isBetter(candidate, location))
            {
                location = candidate;
            }
        }
        return location;
    }

    /**
     * Creates the record on first use, timestamped with the current counter; later calls return
     * the same instance.
     */
    public final SpeedTestRecord getResult()
    {
        if (this.result == null)
        {
            this.result = new SpeedTestRecord(SystemInfo.getPrimaryCounter());
        }
        return this.result;
    }

    /**
     * Returns an empty string for task types with no server mapping.
     */
    public final String getServerUrl(SpeedTest.TaskType type)
    {
        HostEntry entry = getServer(type);
        if (entry != null)
        {
            return entry.url;
        }
        return "";
    }

    /**
     * A failed feedback request is turned into an empty 601, so the run still ends through
     * handleFeedback and 602.
     */
    @Override
    public final void onQosFailed()
    {
        this.handler.obtainMessage(601, new JSONObject()).sendToTarget();
    }

    /**
     * Starts the given phase when its flag and throughput rules allow it; otherwise the loop moves
     * on to the next phase and tries again. Fall-through order is 1, 2, 3, 4, 6, 5, 8, 10.
     */
    public final void runPhase(int phase)
    {
        // a disabled phase falls through to the next one
        while (true)
        {
            switch (phase)
            {
                // Phase 0 launches the worker and then tells the mediator that the test has
                // started.
                case 0:
                    startMonitor();
                    CoreMediator.instance.onSpeedTestStarted();
                    return;
                case 1:
                    // The router query runs only when the ping flag is set.
                    if (this.settings.getBoolean("tm.core.st.flag.ping", false))
                    {
                        startUpnpQuery();
                        return;
                    }
                    phase = 2;
                    continue;
                case 2:
                    if (this.settings.getBoolean("tm.core.st.flag.dl", false))
                    {
                        addNetwork();
                        startDownload();
                        return;
                    }
                    phase = 3;
                    continue;
                case 3:
                    // Upload, ping, web and video each have their own minimum throughput, checked
                    // against the last saved download result.
                    if (this.settings.getBoolean("tm.core.st.flag.ul", false) && hasSufficientThroughput(this.settings.getUploadMinThroughput()))
                    {
                        addNetwork();
                        startUpload();
                        return;
                    }
                    phase = 4;
                    continue;
                case 4:
                    if (this.settings.getBoolean("tm.core.st.flag.ping", false) && hasSufficientThroughput(this.settings.getPingMinThroughput()))
                    {
                        addNetwork();
                        startIcmpPing();
                        return;
                    }
                    // ICMP ping is followed by HTTP ping, and web comes after that.
                    phase = 6;
                    continue;
                case 5:
                    if (this.settings.getBoolean("tm.core.st.flag.web", false) && hasSufficientThroughput(this.settings.getWebMinThroughput()))
                    {
                        addNetwork();
                        startWebDownload();
                        return;
                    }
                    phase = 8;
                    continue;
                case 6:
                    if (this.settings.getBoolean("tm.core.st.flag.httping", false) && hasSufficientThroughput(this.settings.getPingMinThroughput()))
                    {
                        addNetwork();
                        startHttpPing();
                        return;
                    }
                    phase = 5;
                    continue;
                case 8:
                    if (this.settings.getBoolean("tm.core.st.flag.video", false) && hasSufficientThroughput(this.settings.getVideoMinThroughput()))
                    {
                        addNetwork();
                        startVideo();
                        return;
                    }
                    phase = 10;
                    continue;
                // Phase 9 calls beginTest only when tm.core.st.start is false; message 1000 starts
                // it when the flag is true.
                case 9:
                    if (!this.settings.getBoolean("tm.core.st.start", true))
                    {
                        beginTest();
                    }
                    break;
                case 10:
                    // Without feedback, phase 10 ends the run through abort(false), whose cancel
                    // message leads to finish.
                    if (this.settings.getBoolean("tm.core.st.flag.feedback", false))
                    {
                        requestFeedback();
                        return;
                    }
                    if (this.handler != null)
                    {
                        abort(false);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    @Override
    public final void onCellBase(CellBase cell)
    {
    }

    @Override
    public final void onCellRecord(CellRecord record)
    {
    }

    @Override
    public final void onSignalStrength(SignalStrength2 signal)
    {
        // Readings without the data domain are ignored, so the environment blocks keep the last
        // data-domain signal.
        if (signal != null && signal.hasDomain(CellBase.Domain.DATA))
        {
            this.connectionState = signal;
        }
    }

    /**
     * Swaps the callback while holding the old callback's lock, so it cannot change during an
     * onProgress call that holds the same lock.
     */
    public final void setCallback(SpeedTestCallback callback)
    {
        SpeedTestCallback current = this.callback;
        if (current == null)
        {
            this.callback = callback;
            return;
        }
        synchronized (current)
        {
            this.callback = callback;
        }
    }

    /**
     * The reason is delivered through message 1 and reaches the callback as CANCEL_REASON.
     */
    public final void cancel(SpeedTestListener.CancelReason reason)
    {
        sendCancel(reason.toInteger());
    }

    @Override
    public final void onQosResult(JSONObject object)
    {
        this.handler.obtainMessage(601, object).sendToTarget();
    }

    /**
     * Ending goes through the handler, so finish runs on the looper thread after the current
     * message.
     */
    public final void sendCancel(int reason)
    {
        Message message = new Message();
        message.what = 1;
        message.arg1 = reason;
        Handler handler = this.handler;
        if (handler != null)
        {
            handler.sendMessage(message);
        }
    }

    /**
     * Both ping types share the ping server entry; unknown types return null.
     */
    public final HostEntry getServer(SpeedTest.TaskType type)
    {
        switch (type)
        {
            case DOWNLOAD:
                return this.serverSelector.getDownloadEntry();
            case UPLOAD:
                return this.serverSelector.getUploadEntry();
            case PING_HTTP:
            case PING_ICMP:
                return this.serverSelector.getPingEntry();
            case WEBSITE:
                return this.serverSelector.getWebsiteEntry();
            default:
                return null;
        }
    }

    /**
     * Takes the same lock as onProgress, so clearing waits for a running callback to return.
     */
    public final void removeCallback()
    {
        SpeedTestCallback current = this.callback;
        if (current == null)
        {
            return;
        }
        synchronized (current)
        {
            this.callback = null;
        }
    }

    public final void clearMessages()
    {
        Handler handler = this.handler;
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Marks the run as cancelled and stops every worker that may be running: the task thread if
     * alive, both throughput tests, and the video task with code 726. It posts nothing itself; the
     * results that follow end the run.
     */
    public final void stop()
    {
        this.cancelled = true;
        Thread thread = this.workerThread;
        if (thread != null && thread.isAlive())
        {
            this.workerThread.interrupt();
            NetworkTask task = this.currentTask;
            if (task != null)
            {
                task.cancel();
                this.currentTask = null;
            }
            this.workerThread = null;
        }
        ThroughputTest download = this.downloadTest;
        if (download != null)
        {
            download.stop();
        }
        ThroughputTest upload = this.uploadTest;
        if (upload != null)
        {
            upload.stop();
        }
        VideoTestTask video = this.videoTest;
        if (video != null)
        {
            video.finish(726);
        }
    }

    public final SpeedTestController createController()
    {
        return new SpeedTestController(this.handler);
    }

    /**
     * Handles every worker and control message, fills a bundle with measures and then reports
     * what, progress and bundle to the callback under its lock. Progress defaults to 100, control
     * messages use 0, and an exception is reported and drops the callback call. It always returns
     * false.
     */
    @Override
    public final boolean handleMessage(Message message)
    {
        try
        {
            int what = message.what;
            Bundle bundle = new Bundle();
            int progress = 100;
            switch (what)
            {
                // Cancel and normal end: finish runs first, then the callback gets CANCEL_REASON
                // only when arg1 is not negative.
                case 1:
                    if (message.arg1 >= 0)
                    {
                        bundle.putInt("CANCEL_REASON", message.arg1);
                    }
                    finish();
                    progress = 0;
                    break;
                case 24:
                    bundle.putInt("INSTANT_MEASURE", message.arg1);
                    progress = 0;
                    break;
                // Router HTTP response: it is logged in base64 as IADHttp and parsed into the
                // record. An unknown vendor is stored as this type on success and as not supported
                // on failure. Then the run ends on ping error with skip or on cancel, or 300 is
                // posted.
                case 98:
                {
                    String response = (String) message.obj;
                    if (this.resultBuilder != null && response != null && response.length() > 0)
                    {
                        // Base64 keeps braces and line breaks in the response from breaking the
                        // log format.
                        String encoded = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
                        this.resultBuilder.append("IADHttp{").append(encoded).append("}");
                    }
                    this.routerResult = new HttpQueryResult(this.wifiInfo);
                    boolean parsed = this.routerResult.parse(response);
                    if (this.result != null && parsed)
                    {
                        this.result.routerInfo = this.routerResult;
                    }
                    if (this.wifiInfo != null)
                    {
                        if (parsed && this.routerType == RouterVendors.VendorType.UNKNOWN)
                        {
                            RouterVendors.getInstance().setVendor(this.wifiInfo.getBSSID(), RouterVendors.VendorType.EASYBOX);
                        }
                        else if (!parsed && this.routerType == RouterVendors.VendorType.UNKNOWN)
                        {
                            RouterVendors.getInstance().setVendor(this.wifiInfo.getBSSID(), RouterVendors.VendorType.NOT_SUPPORTED);
                        }
                    }
                    boolean failed;
                    if (this.pingError > 0)
                    {
                        failed = true;
                    }
                    else
                    {
                        failed = false;
                    }
                    if (failed && this.settings.getBoolean("tm.core.st.skip", true) || this.cancelled)
                    {
                        abort(failed);
                        // The callback is told 304 instead of 98 or 99.
                        what = 304;
                        break;
                    }
                    this.handler.sendEmptyMessage(300);
                    what = 304;
                    break;
                }
                // UPnP response: it is logged in base64 and parsed. An unknown vendor is stored as
                // this type when parsing succeeds, then the other router query is tried before the
                // run goes on.
                case 99:
                {
                    String response = (String) message.obj;
                    if (this.resultBuilder != null && response != null && response.length() > 0)
                    {
                        String encoded = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
                        this.resultBuilder.append("UPnP{").append(encoded).append("}");
                    }
                    this.routerResult = new UpnpQueryResult(this.wifiInfo);
                    boolean parsed = this.routerResult.parse(response);
                    if (this.result != null && parsed)
                    {
                        this.result.routerInfo = this.routerResult;
                    }
                    if (this.wifiInfo != null && parsed && this.routerType == RouterVendors.VendorType.UNKNOWN)
                    {
                        RouterVendors.getInstance().setVendor(this.wifiInfo.getBSSID(), RouterVendors.VendorType.FRITZBOX);
                    }
                    if (startEasyBoxQuery())
                    {
                        // While that query runs, this message is not reported to the callback; its
                        // own reply continues the flow.
                        return false;
                    }
                    boolean failed;
                    if (this.pingError > 0)
                    {
                        failed = true;
                    }
                    else
                    {
                        failed = false;
                    }
                    if (failed && this.settings.getBoolean("tm.core.st.skip", true) || this.cancelled)
                    {
                        abort(failed);
                        what = 304;
                        break;
                    }
                    this.handler.sendEmptyMessage(300);
                    what = 304;
                    break;
                }
                // Throughput progress: obj is an int array of progress, current value and average.
                case 101:
                case 201:
                {
                    int[] values = (int[]) message.obj;
                    progress = values[0];
                    bundle.putLong("INSTANT_MEASURE", values[1]);
                    bundle.putLong("AVERAGE_MEASURE", values[2]);
                    break;
                }
                // Download finished: the average field gets the final download result and the
                // instant field the value carried by the message.
                case 102:
                case 103:
                    bundle.putLong("AVERAGE_MEASURE", finishDownload());
                    bundle.putLong("INSTANT_MEASURE", ((Integer) message.obj).intValue());
                    break;
                case 202:
                case 203:
                    bundle.putLong("AVERAGE_MEASURE", finishUpload());
                    bundle.putLong("INSTANT_MEASURE", ((Integer) message.obj).intValue());
                    break;
                case 301:
                    startIcmpPing();
                    progress = 0;
                    break;
                // 302 starts and 303 keeps a 500 ms tick that reaches the callback with progress
                // 0; message 304 removes it.
                case 302:
                {
                    this.handler.sendEmptyMessageDelayed(303, 500L);
                    progress = 0;
                    break;
                }
                case 303:
                {
                    this.handler.sendEmptyMessageDelayed(303, 500L);
                    progress = 0;
                    break;
                }
                // Ping result. The first one, for the ping server host, stores the ICMP values and
                // starts a gateway ping when there is a gateway. Its result arrives here with a
                // different host, which logs it and tries the router queries. Without a query, or
                // on error, cancel or a missing gateway, the run ends or 300 is posted.
                case 304:
                {
                    this.handler.removeMessages(303);
                    PingResult ping = (PingResult) message.obj;
                    if (PingUtils.getIcmpHost(this.serverSelector.getPingEntry().url).equals(ping.host))
                    {
                        this.pingError = ping.errorCode;
                        this.errorMessage = ping.errorMessage;
                        // On error or cancel the ICMP values are not stored and the PingICMP block
                        // is not appended.
                        if (!this.cancelled && this.pingError == 0)
                        {
                            if (this.result != null)
                            {
                                this.pingMinMs = (int) ping.minimum;
                                this.pingAvgMs = (int) ping.average;
                                this.pingMaxMs = (int) ping.maximum;
                                int deviation = (int) ping.deviation;
                                this.result.pingMin = this.pingMinMs;
                                this.result.pingAvg = this.pingAvgMs;
                                this.result.pingMax = this.pingMaxMs;
                                this.result.pingDeviation = deviation;
                            }
                            this.jitter = (int) PingUtils.getJitter(ping);
                            // The ICMP block has to be appended before the log is cleared for the
                            // gateway block below.
                            appendPingResult(ping);
                        }
                        if (NetworkUtil.hasGateway())
                        {
                            String gateway = NetworkUtil.getGatewayAddress();
                            this.currentTask = new PingTask(this.handler, gateway, PingTask.Mode.ICMP_GATEWAY, this.settings);
                            this.workerThread = new Thread(this.currentTask);
                            this.phaseStartTime = SystemInfo.getPrimaryCounter();
                            this.logBuilder.setLength(0);
                            this.logBuilder.append("PingGW{v{3}");
                            this.logBuilder.append("url{");
                            this.logBuilder.append(gateway);
                            this.logBuilder.append("}");
                            this.logBuilder.append("cmd{");
                            this.logBuilder.append("ping");
                            this.logBuilder.append(" ");
                            this.logBuilder.append(this.settings.getPingArguments());
                            this.logBuilder.append(" ");
                            this.logBuilder.append(gateway);
                            this.logBuilder.append("}");
                            this.logBuilder.append("dt{");
                            this.logBuilder.append(DateUtil.formatDateTime(this.phaseStartTime));
                            this.logBuilder.append("}");
                            logEnvironment("envPre");
                            this.workerThread.start();
                            return false;
                        }
                    }
                    else
                    {
                        appendPingResult(ping);
                        this.wifiInfo = PlatformRegistry.wifi().getConnectionInfo();
                        boolean started;
                        if (this.wifiInfo != null)
                        {
                            String bssid = this.wifiInfo.getBSSID();
                            this.routerType = RouterVendors.getInstance().getVendor(bssid);
                            // Router status is fetched when the vendor is this type, or is unknown
                            // with the tm.core.st.iad.tae flag on. Otherwise the other query is
                            // tried.
                            if (this.routerType == RouterVendors.VendorType.UNKNOWN && this.settings.getBoolean("tm.core.st.iad.tae", false)
                                    || this.routerType == RouterVendors.VendorType.FRITZBOX)
                            {
                                String gateway = NetworkUtil.getGatewayAddress();
                                this.currentTask = new RouterStatusTask(this.handler, gateway);
                                this.workerThread = new Thread(this.currentTask);
                                this.workerThread.start();
                                started = true;
                            }
                            else
                            {
                                started = false;
                            }
                        }
                        else
                        {
                            started = false;
                        }
                        if (started || startEasyBoxQuery())
                        {
                            return false;
                        }
                    }
                    boolean failed;
                    if (this.pingError > 0)
                    {
                        failed = true;
                    }
                    else
                    {
                        failed = false;
                    }
                    if (failed && this.settings.getBoolean("tm.core.st.skip", true) || this.cancelled)
                    {
                        abort(failed);
                        break;
                    }
                    this.handler.sendEmptyMessage(300);
                    break;
                }
                case 310:
                    progress = 0;
                    break;
                case 311:
                {
                    int[] values = (int[]) message.obj;
                    progress = values[0];
                    bundle.putLong("INSTANT_MEASURE", values[1]);
                    bundle.putLong("AVERAGE_MEASURE", values[2]);
                    break;
                }
                // The HTTP ping list is evaluated; an exception leaves INSTANT_MEASURE out of the
                // bundle.
                case 312:
                    if (message.obj != null)
                    {
                        try
                        {
                            bundle.putLong("INSTANT_MEASURE", evaluateHttpPing((ArrayList) message.obj));
                        }
                        catch (Exception ex)
                        {
                            // the measurement is left out
                        }
                    }
                    break;
                // Web request start: the first one creates a 10-slot entry in samples[0]. Starts
                // are stored without a callback until the entry is full, and later ones reach the
                // callback with progress 50.
                case 402:
                {
                    Timestamps entry;
                    if (this.sampleCount == 0)
                    {
                        entry = new Timestamps(10);
                        this.samples[this.sampleCount] = entry;
                        this.sampleCount++;
                    }
                    else
                    {
                        entry = this.samples[0];
                    }
                    if (entry.count >= 0 && entry.count < entry.start.length)
                    {
                        entry.start[entry.count] = (Long) message.obj;
                        entry.count++;
                        return false;
                    }
                    progress = 50;
                    break;
                }
                // Only the first completion finishes the web phase; later ones are dropped without
                // a callback.
                case 403:
                    if (this.requestCount == 0)
                    {
                        bundle.putLong("INSTANT_MEASURE", finishWebDownload(((Long) message.obj).longValue()));
                        break;
                    }
                    return false;
                // Worker errors: the message code becomes the error code and obj the message text,
                // which the next appendError logs.
                case 501:
                case 502:
                case 503:
                case 505:
                case 506:
                case 507:
                case 509:
                    this.errorCode = message.what;
                    this.errorMessage = (String) message.obj;
                    progress = 0;
                    break;
                case 600:
                    requestFeedback();
                    progress = 0;
                    break;
                case 601:
                    handleFeedback((JSONObject) message.obj);
                    progress = 0;
                    break;
                case 700:
                case 718:
                case 719:
                case 720:
                case 724:
                    bundle.putLong("INSTANT_MEASURE", (Long) message.obj);
                    progress = 0;
                    break;
                // Video stream chosen: it takes an envPre block and starts playback. A failed
                // start posts 723, and a missing stream or an exception posts 725.
                case 706:
                {
                    if (message.obj != null)
                    {
                        try
                        {
                            StreamEntry stream = (StreamEntry) message.obj;
                            if (this.videoTest != null && stream != null)
                            {
                                this.videoTest.envPre = captureEnvironment("envPre");
                                if (!this.videoTest.play(stream, this.context))
                                {
                                    this.handler.sendEmptyMessage(723);
                                }
                            }
                            progress = 0;
                            break;
                        }
                        catch (Exception ex)
                        {
                            CoreMediator.reportException(ex);
                            this.handler.sendEmptyMessage(725);
                            progress = 0;
                            break;
                        }
                    }
                    this.handler.sendEmptyMessage(725);
                    progress = 0;
                    break;
                }
                // Video end codes: the task finishes with that code, logs its trace into
                // resultBuilder and copies source, resolution, quality, startup, stalls, playback,
                // bitrate and bytes into the record.
                case 709:
                case 722:
                case 723:
                case 725:
                    try
                    {
                        if (this.videoTest != null)
                        {
                            this.videoTest.finish(what);
                            this.videoTest.envPost = captureEnvironment("envPost");
                            this.phaseStartTime = SystemInfo.getPrimaryCounter();
                            TraceWriter writer = new TraceWriter();
                            this.videoTest.writeTo(writer);
                            this.resultBuilder.append(writer.toString());
                            VideoTestTask video = this.videoTest;
                            SpeedTestRecord result = this.result;
                            StreamEntry stream = video.stream;
                            if (stream != null)
                            {
                                if (stream instanceof StreamSource)
                                {
                                    result.setVideoSource(((StreamSource) stream).source);
                                }
                                if (stream.resolution != null)
                                {
                                    result.setVideoResolution(stream.resolution.width + "x" + stream.resolution.height);
                                }
                                if (stream.quality.length() > 0)
                                {
                                    result.videoQuality = stream.quality;
                                }
                            }
                            result.videoStartupTime = video.startupTime;
                            result.videoStallCount = video.getStallCount();
                            result.videoStallDuration = video.stallDuration;
                            result.videoPlaybackDuration = video.getPlaybackDuration();
                            result.videoBitrate = (int) video.averageBitrate;
                            result.videoBytes = video.bytesLoaded;
                        }
                        progress = 0;
                        break;
                    }
                    catch (Exception ex)
                    {
                        CoreMediator.reportException(ex);
                        progress = 0;
                        break;
                    }
                case 716:
                case 717:
                case 721:
                    bundle.putLong("INSTANT_MEASURE", ((Integer) message.obj).intValue());
                    progress = 0;
                    break;
                // Message 1000 starts a run only when tm.core.st.start is true (the default).
                case 1000:
                    if (this.settings.getBoolean("tm.core.st.start", true))
                    {
                        beginTest();
                    }
                    progress = 0;
                    break;
                case 2000:
                    if (message.getData() != null)
                    {
                        parseDisclaimer(message.getData());
                    }
                    progress = 0;
                    break;
                // Server lists from the bundle replace the default lists; the general list is
                // passed along when each direction-specific list is parsed.
                case 2001:
                    if (this.serverSelector != null && message.getData() != null)
                    {
                        HostSet hosts = this.serverSelector;
                        Bundle data = message.getData();
                        hosts.usesDefaults = false;
                        hosts.servers = HostParser.parse(data.getStringArray("speedtest_server_url"));
                        hosts.downlinkServers = HostParser.parse(data.getStringArray("speedtest_server_url_downlink"), hosts.servers);
                        hosts.uplinkServers = HostParser.parse(data.getStringArray("speedtest_server_url_uplink"), hosts.servers);
                        hosts.pingServers = HostParser.parse(data.getStringArray("speedtest_server_url_ping"), hosts.servers);
                        hosts.websiteServers = HostParser.parse(data.getStringArray("speedtest_server_url_website"), hosts.servers);
                    }
                    progress = 0;
                    break;
                default:
                    progress = 0;
                    break;
            }
            if (this.callback != null)
            {
                synchronized (this.callback)
                {
                    this.callback.onProgress(what, progress, bundle);
                }
            }
        }
        catch (Exception ex)
        {
            CoreMediator.reportException(ex);
        }
        return false;
    }

    /**
     * Returns the best location only when it is at most 300 seconds old, else null.
     */
    public final Location getRecentLocation()
    {
        Location location = getBestLocation();
        if (location != null && LocationUtil.getAgeSeconds(location) <= 300L)
        {
            return location;
        }
        return null;
    }

    /**
     * Returns the URL set for the current web phase, or builds one from the current settings when
     * none is set.
     */
    public final String getWebUrl()
    {
        String webUrl = this.webUrl;
        if (webUrl != null && webUrl.length() > 0)
        {
            return this.webUrl;
        }
        return buildWebUrl();
    }

    /**
     * Registers for cell updates so onSignalStrength can keep connectionState; unregisterListener
     * is its counterpart.
     */
    public final void registerListener()
    {
        CoreMediator.instance.getCellListenerRegistry().register(this);
    }

    public final void unregisterListener()
    {
        CoreMediator.instance.getCellListenerRegistry().unregister(this);
    }
}
