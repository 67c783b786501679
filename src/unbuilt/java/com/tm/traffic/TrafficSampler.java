package com.tm.traffic;

import android.net.TrafficStats;
import android.util.Base64;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.db.DateUtil;
import com.tm.db.ReportTable;
import com.tm.db.TrafficNames;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.listeners.CellChangeListener;
import com.tm.message.ReportBuilder;
import com.tm.platform.services.PackageProxy;
import com.tm.scheduler.Cancelable;
import com.tm.scheduler.Schedulers2;
import com.tm.signal.SignalStrength2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Collects traffic samples and derives periodic usage reports.
 */
public final class TrafficSampler implements CellChangeListener {

    /**
     * Status codes are fixed per constant. The shown code tracks state by constant and never reads
     * the code.
     */
    public enum State {
        UNKNOWN(0),
        IDLE(1),
        STARTING(2),
        RUNNING(3),
        WAITING_FOR_LAST_SAMPLE(4);

        private final int status;

        State(final int status) {
            this.status = status;
        }

    }

    /**
     * Changed to RUNNING only by the scheduled sample task. finishSample acts only in RUNNING, and
     * both it and appendReports reset to IDLE.
     */
    State                                     state                 = State.IDLE;
    private final List<TrafficSample>         samples               = new ArrayList<>();
    private final List<String>                reports               = new ArrayList<>();
    long                                      lastSampleTime        = 0;
    /**
     * Holds at most one entry, the count for the current hour as kept by countHour.
     */
    HashMap<Long, Integer>                    hourlyCounts          = new HashMap<>(1);
    TrafficSample                             lastSample            = new TrafficSample();

    UidSampler                                appTracker            = new UidSampler();

    private SignalStrength2                   networkInfo           = new SignalStrength2();

    private boolean                           sampleAllowed         = false;

    /**
     * Must stay non-null because createSample dereferences its state and signalInfo.
     */
    private CellBase                          connection            = PlatformRegistry.roaming().getDataCell();
    private Cancelable                        sampleTask;

    /**
     * Registration lets cell location and signal events keep connection, sampleAllowed and
     * networkInfo current between samples.
     */
    TrafficSampler() {
        CoreMediator.instance.getSensorRegistry().addListener(this);
    }

    /**
     * Splits the samples into the given number of intervals and looks for the first interval that carries less than
     * half of the traffic of the first interval.
     *
     * @param sampleCount
     *            number of intervals
     * @return int the index of the sample where the split should happen, 0 otherwise
     */
    private int findSplitIndex(int sampleCount) {
        int splitIndex = 0;
        int bucketCount = samples.size();
        // Needs more samples than intervals, otherwise interval boundaries would repeat or run
        // past the list.
        if (bucketCount <= sampleCount || sampleCount <= 0) {
            return splitIndex;
        }
        int[] intervalIndices = new int[sampleCount + 1];
        intervalIndices[0] = 0;
        intervalIndices[sampleCount] = bucketCount - 1;
        // Integer division, so the remainder joins the last interval. For 10 samples and 4
        // intervals the boundaries are 0, 2, 4, 6, 9.
        int intervalDelta = bucketCount / sampleCount;
        for (int i = 1; i < sampleCount; i++) {
            intervalIndices[i] = i * intervalDelta;
        }
        long[] intervalSpreads = new long[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            intervalSpreads[i] += samples.get(intervalIndices[i + 1]).rxBytes - samples.get(intervalIndices[i]).rxBytes;
            intervalSpreads[i] += samples.get(intervalIndices[i + 1]).txBytes - samples.get(intervalIndices[i]).txBytes;
        }
        // do not split when the first difference is very small
        if (intervalSpreads[0] < (3000000 / sampleCount)) {
            return splitIndex;
        }
        for (int i = 1; i < sampleCount; i++) {
            // first interval carries more than twice the traffic of this one
            if (intervalSpreads[0] > (2 * intervalSpreads[i])) {
                return intervalIndices[i];
            }
        }
        // No drop found, so this equals samples.size() and the detailed table covers every sample.
        return intervalIndices[sampleCount] + 1;
    }

    /**
     * Appends the time, rx and tx deltas of the first samples as a detailed table.
     *
     * @param buffer
     *            the report buffer
     * @param splitIndex
     *            number of samples to write
     */
    @SuppressWarnings("resource")
    private void appendDetailedSamples(StringBuilder buffer, int splitIndex) {
        if (samples.isEmpty()) {
            return;
        }

        DataOutputStream timeWriter = null;
        DataOutputStream rxWriter = null;
        DataOutputStream txWriter = null;
        ByteArrayOutputStream timeBuffer = null;
        ByteArrayOutputStream txBuffer = null;
        ByteArrayOutputStream rxBuffer = null;

        try {
            // Written before the loop, so a splitIndex of 0 or 1 still yields a "dt{...}" header
            // with empty columns.
            buffer.append("dt{");
            buffer.append(DateUtil.formatTimestamp(samples.get(0).timestamp));
            buffer.append("}");
            // Capacity hints of 2 bytes per short and 4 per int.
            timeBuffer = new ByteArrayOutputStream(splitIndex * 2);
            rxBuffer = new ByteArrayOutputStream(splitIndex * 4);
            txBuffer = new ByteArrayOutputStream(splitIndex * 4);
            timeWriter = new DataOutputStream(timeBuffer);
            rxWriter = new DataOutputStream(rxBuffer);
            txWriter = new DataOutputStream(txBuffer);
            // Starts at 1 because each row is a delta to the previous sample. splitIndex never
            // exceeds samples.size().
            for (int i = 1; i < splitIndex; i++) {
                long timeDelta = samples.get(i).timestamp - samples.get(i - 1).timestamp;
                long rxDelta = samples.get(i).rxBytes - samples.get(i - 1).rxBytes;
                long txDelta = samples.get(i).txBytes - samples.get(i - 1).txBytes;
                // writeShort keeps only the low 16 bits, so time deltas fit only up to 65,535 ms.
                // Samples are normally about 200 ms apart.
                timeWriter.writeShort((int) timeDelta);
                // The cast keeps the low 32 bits of each byte delta.
                rxWriter.writeInt((int) rxDelta);
                txWriter.writeInt((int) txDelta);
            }
            timeWriter.flush();
            rxWriter.flush();
            txWriter.flush();
            ReportTable table = new ReportTable("DetailedBGT", splitIndex, 0, 0);
            table.addColumn("Timestamp", "ms", "ui16", Base64.encodeToString(timeBuffer.toByteArray(), Base64.NO_WRAP));
            table.addColumn("Rx", "bytes", "i32", Base64.encodeToString(rxBuffer.toByteArray(), Base64.NO_WRAP));
            table.addColumn("Tx", "bytes", "i32", Base64.encodeToString(txBuffer.toByteArray(), Base64.NO_WRAP));
            table.appendTo(buffer);
        } catch (Exception e) {
            // Reported and swallowed. The buffer may then end with a partial "dt{...}" segment and
            // the report is still kept.
            CoreMediator.reportException(e);
        } finally {
            ByteCodec.closeQuietly(timeBuffer);
            ByteCodec.closeQuietly(rxBuffer);
            ByteCodec.closeQuietly(txBuffer);
            ByteCodec.closeQuietly(timeWriter);
            ByteCodec.closeQuietly(rxWriter);
            ByteCodec.closeQuietly(txWriter);
        }
    }

    /**
     * Appends the usage of one UID in the given sample as an app table.
     *
     * @param buffer
     *            the report buffer
     * @param sample
     *            the sample to read the app usage from
     * @param interestingUid
     *            the UID to report
     */
    @SuppressWarnings({"resource"})
    private void appendAppSamples(StringBuilder buffer, TrafficSample sample, int interestingUid) {
        if (samples.isEmpty()) {
            return;
        }

        DataOutputStream nameWriter = null;
        DataOutputStream rxWriter = null;
        DataOutputStream txWriter = null;
        ByteArrayOutputStream nameBuffer = null;
        ByteArrayOutputStream txBuffer = null;
        ByteArrayOutputStream rxBuffer = null;

        PackageProxy packages = PlatformRegistry.packages();
        if (packages == null) {
            return;
        }

        // Opened outside the try so the finally block can always close it, keeping braces balanced
        // on any exception.
        buffer.append("app{");

        try {
            int dataSetSize = 0;
            nameBuffer = new ByteArrayOutputStream();
            int sampleCount = this.samples.size();
            rxBuffer = new ByteArrayOutputStream(sampleCount * 4);
            txBuffer = new ByteArrayOutputStream(sampleCount * 4);
            nameWriter = new DataOutputStream(nameBuffer);
            rxWriter = new DataOutputStream(rxBuffer);
            txWriter = new DataOutputStream(txBuffer);
            buffer.append("dt{");
            buffer.append(DateUtil.formatTimestamp(sample.timestamp));
            buffer.append("}");
            if (sample.appUsage != null) {
                dataSetSize = sample.appUsage.size();
                // Only the chosen UID is written, so each column holds at most one value.
                if (sample.appUsage.containsKey(interestingUid)) {
                    UidSample uidSample = sample.appUsage.get(interestingUid);
                    String trafficName = TrafficNames.getTrafficName(packages.getNameForUid(uidSample.uid), uidSample.uid);
                    nameWriter.writeUTF(ReportBuilder.escapeBraces(trafficName));
                    rxWriter.writeInt((int) uidSample.rxBytes);
                    txWriter.writeInt((int) uidSample.txBytes);
                }
            }
            nameWriter.flush();
            rxWriter.flush();
            txWriter.flush();
            // No table when the sample had no app usage at all; "app{dt{...}}" is still emitted.
            if (dataSetSize > 0) {
                ReportTable table = new ReportTable("DetailedBGT_Apps", dataSetSize, 0, 0);
                table.addColumn("PackageName", "", "utf8", Base64.encodeToString(nameBuffer.toByteArray(), Base64.NO_WRAP));
                table.addColumn("Rx", "bytes", "i32", Base64.encodeToString(rxBuffer.toByteArray(), Base64.NO_WRAP));
                table.addColumn("Tx", "bytes", "i32", Base64.encodeToString(txBuffer.toByteArray(), Base64.NO_WRAP));
                table.appendTo(buffer);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            buffer.append("}");
            ByteCodec.closeQuietly(nameBuffer);
            ByteCodec.closeQuietly(rxBuffer);
            ByteCodec.closeQuietly(txBuffer);
            ByteCodec.closeQuietly(nameWriter);
            ByteCodec.closeQuietly(rxWriter);
            ByteCodec.closeQuietly(txWriter);
        }
    }

    /**
     * Appends the cell info of the sample in the given entry.
     *
     * @param buffer
     *            the report buffer
     * @param entry
     *            the entry to append, may be null
     */
    private static void appendCellInfo(StringBuilder buffer, Map.Entry<Long, TrafficSample> entry) {
        if (entry == null) {
            return;
        }
        CharSequence cellInfo = entry.getValue().cellInfo;
        buffer.append(cellInfo);
    }

    /**
     * Finds the UID with the largest rx and tx growth between two samples.
     *
     * @param sample1
     *            the older sample
     * @param sample2
     *            the newer sample
     * @return the UID, or null if none grew
     */
    private static Integer findBusiestApp(TrafficSample sample1, TrafficSample sample2) {
        // Only UIDs present in both samples count, and growth must be strictly positive. With
        // equal deltas the first in HashMap iteration order wins.
        Integer busiestApp = null;
        long largestDelta = 0;
        // Both appUsage maps must be non-null; appendAppInfos only passes samples with non-empty
        // maps.
        for (Map.Entry<Integer, UidSample> entryNewSample : sample2.appUsage.entrySet()) {
            if (sample1.appUsage.containsKey(entryNewSample.getKey())) {
                UidSample oldSample = sample1.appUsage.get(entryNewSample.getKey());
                long delta = entryNewSample.getValue().rxBytes - oldSample.rxBytes;
                delta += entryNewSample.getValue().txBytes - oldSample.txBytes;
                if (delta > largestDelta) {
                    largestDelta = delta;
                    busiestApp = entryNewSample.getKey();
                }
            }
        }
        return busiestApp;
    }

    /**
     * Appends the cell info of the first and last sample that has one.
     *
     * @param buffer
     *            the report buffer
     */
    private void appendCellInfos(StringBuilder buffer) {
        if (samples.isEmpty()) {
            return;
        }

        // Keyed by timestamp, so of two samples sharing a timestamp only the later one in the list
        // stays. A single entry is appended twice.
        TreeMap<Long, TrafficSample> cellFiltered = new TreeMap<>();
        for (TrafficSample sample : samples) {
            if (sample.cellInfo != null) {
                cellFiltered.put(sample.timestamp, sample);
            }
        }

        if (cellFiltered.isEmpty()) {
            return;
        }

        appendCellInfo(buffer, cellFiltered.firstEntry());
        appendCellInfo(buffer, cellFiltered.lastEntry());
    }

    /**
     * Appends the network state of the sample in the given entry.
     *
     * @param buffer
     *            the report buffer
     * @param entry
     *            the entry to append, may be null
     */
    private static void appendNetworkSample(StringBuilder buffer, Map.Entry<Long, TrafficSample> entry) {
        if (entry == null) {
            return;
        }
        // Layout is nwi{time|connection|operator|dataEnabled|signal|roaming} with booleans as 1 or
        // 0.
        buffer.append("nwi{");
        buffer.append(DateUtil.formatTimestamp(entry.getValue().timestamp));
        buffer.append("|");
        buffer.append(entry.getValue().connection);
        buffer.append("|");
        buffer.append(entry.getValue().operator);
        buffer.append("|");
        if (entry.getValue().dataEnabled) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }
        buffer.append("|");
        buffer.append(entry.getValue().signal);
        buffer.append("|");
        buffer.append(entry.getValue().roaming ? "1" : "0");
        buffer.append("}");
    }

    /**
     * Appends the network state of the first and last sample that has one.
     *
     * @param buffer
     *            the report buffer
     */
    private void appendNetworkSamples(StringBuilder buffer) {
        if (samples.isEmpty()) {
            return;
        }

        TreeMap<Long, TrafficSample> networkFiltered = new TreeMap<>();
        for (TrafficSample sample : samples) {
            // Both fields have non-null defaults in TrafficSample, so counter-only samples also
            // pass unless something sets them to null.
            if (sample.connection != null && sample.operator != null) {
                networkFiltered.put(sample.timestamp, sample);
            }
        }

        if (networkFiltered.isEmpty()) {
            return;
        }

        appendNetworkSample(buffer, networkFiltered.firstEntry());
        appendNetworkSample(buffer, networkFiltered.lastEntry());
    }

    /**
     * Appends the usage of the busiest app at the first and last sample with app usage.
     *
     * @param buffer
     *            the report buffer
     */
    private void appendAppInfos(StringBuilder buffer) {
        if (samples.isEmpty()) {
            return;
        }

        TreeMap<Long, TrafficSample> uidFiltered = new TreeMap<>();
        for (TrafficSample sample : samples) {
            if (sample.appUsage != null && !sample.appUsage.isEmpty()) {
                uidFiltered.put(sample.timestamp, sample);
            }
        }
        // Needs two distinct timestamps with app usage. Samples from takeSample keep an empty map
        // and are skipped.
        if (uidFiltered.size() > 1) {
            TrafficSample firstUsageSample = uidFiltered.firstEntry().getValue();
            TrafficSample lastUsageSample = uidFiltered.lastEntry().getValue();
            Integer interestingUid = findBusiestApp(firstUsageSample, lastUsageSample);
            if (interestingUid != null) {
                // generate app statistics report
                appendAppSamples(buffer, firstUsageSample, interestingUid);
                appendAppSamples(buffer, lastUsageSample, interestingUid);
            }
        }
    }

    /**
     * Put together a report when enough data samples are collected.
     */
    private void buildReport() {
        // Samples are cleared on every path, so data too small for a report is discarded rather
        // than carried into the next run.
        if (!hasEnoughData()) {
            samples.clear();
            return;
        }

        // Counted before building, so a report that fails partway still counts.
        countHour();

        // Find interesting points in the data set to split the sample into multiple parts.
        int splitIndex = findSplitIndex(4);

        StringBuilder buffer = new StringBuilder();
        // Report shape is e{n{split}nwi{..}cell info dt{..}table app{..}...}. The outer brace is
        // closed in finally.
        buffer.append("e{");
        try {
            buffer.append("n{");
            buffer.append(splitIndex);
            buffer.append("}");

            appendNetworkSamples(buffer);
            appendCellInfos(buffer);
            appendDetailedSamples(buffer, splitIndex);
            appendAppInfos(buffer);
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            buffer.append("}");
        }
        reports.add(buffer.toString());
        samples.clear();
    }

    /**
     * Checks whether enough data points were collected in order to create a report.
     *
     * @return boolean
     */
    private boolean hasEnoughData() {
        if (samples.isEmpty()) {
            return false;
        }
        int pointsCollected = samples.size();
        TrafficSample first = samples.get(0);
        TrafficSample last = samples.get(pointsCollected - 1);

        // Collect at least two seconds
        long totalTime = last.timestamp - first.timestamp;
        // Both limits must hold: at least 2,000 ms between first and last sample and at least
        // 3,000,000 bytes combined.
        if (totalTime < 2000) {
            return false;
        }
        // and at least three megabytes.
        long totalUsage = (last.txBytes + last.rxBytes) - (first.rxBytes + first.txBytes);
        return totalUsage >= 3000000;
    }

    /**
     * Increases the counter for the number of reports built in the current hour.
     */
    private void countHour() {
        long now = SystemInfo.getPrimaryCounter();
        // Floors to the hour: a counter of 7,250,000 ms gives 7,200,000.
        long hourStart = now - (now % 3600000L);
        // keep only the current hour
        if (!hourlyCounts.containsKey(hourStart)) {
            hourlyCounts.clear();
            hourlyCounts.put(hourStart, 0);
        }
        // Never null here, because the block above seeds the current hour with 0.
        Integer hourlyCount = hourlyCounts.get(hourStart);
        hourlyCounts.put(hourStart, hourlyCount + 1);
    }

    /**
     * Fills only timestamp and device-wide totals. TrafficStats returns UNSUPPORTED (-1) on
     * devices without these counters.
     */
    static TrafficSample takeSample() {
        final TrafficSample sample = new TrafficSample();
        sample.timestamp = SystemInfo.getPrimaryCounter();
        sample.rxBytes = TrafficStats.getTotalRxBytes();
        sample.txBytes = TrafficStats.getTotalTxBytes();
        return sample;
    }

    final void addSample(final TrafficSample sample) {
        samples.add(sample);
    }

    // ****************************************************************
    // Methods to get listener events
    // ****************************************************************

    @Override
    public final void onCellInfo(final CellRecord cellRecord) {
    }

    @Override
    public final void onCellLocation(final CellBase cellBase) {
        // update data network state if necessary
        if (cellBase.supportsService(CellRecord.ServiceType.DATA))
            this.connection = cellBase;

        // The value is later copied into TrafficSample.dataEnabled by createSample.
        this.sampleAllowed = NetworkUtil.isCurrentCellIgnored();
    }

    @Override
    public final void onSignalStrength(final SignalStrength2 signalStrength) {
        // update network info if necessary
        if (signalStrength.hasRadioType(CellRecord.ServiceType.DATA))
            this.networkInfo = signalStrength;
    }

    /**
     * With no reports this returns without touching samples or state. Otherwise everything is
     * flushed and sampling goes back to IDLE.
     */
    final void appendReports(StringBuilder resultBuffer) {
        if (this.reports.isEmpty()) {
            return;
        }
        resultBuffer.append("bgds{");
        for (String report : reports) {
            resultBuffer.append(report);
        }
        resultBuffer.append("}");
        this.samples.clear();
        this.reports.clear();
        this.state = State.IDLE;
    }

    /**
     * Stops a running sampling: cancels the scheduled sample task, takes a final sample and builds a report.
     */
    public final void finishSample() {
        // Guards against running twice; a second call after the reset to IDLE does nothing.
        if (state != State.RUNNING) {
            return;
        }
        if (sampleTask != null) {
            sampleTask.cancel();
        }
        // The closing sample uses createSample so it carries app, network and cell state that the
        // periodic counter samples lack.
        lastSample = createSample();
        addSample(lastSample);
        buildReport();
        state = State.IDLE;
    }

    /**
     * Schedules the next sample 200 milliseconds ahead.
     */
    final void scheduleSample() {
        sampleTask = Schedulers2.computation().schedule(new Runnable() {

            @Override
            public final void run() {
                // Each run also runs finishSample or reschedules itself, so only one task is
                // pending at a time.
                state = State.RUNNING;

                // create a new traffic sample
                addSample(takeSample());

                // check if current sample task is considered outdated
                if (Math.abs(SystemInfo.getQuaternaryCounter() - lastSampleTime) > 10000L) {
                    finishSample();
                } else {
                    // re-post ourself
                    scheduleSample();
                }
            }
        }, 200L, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes a new {@link TrafficSample} and fills in app usage, roaming, network, cell and signal state.
     *
     * @return {@link TrafficSample}
     */
    final TrafficSample createSample() {
        final TrafficSample s = takeSample();
        s.appUsage = appTracker.buildUidMap();
        s.roaming = NetworkUtil.isMobileNetwork(false);
        s.connection = connection;
        // A null connection state gives an empty operator name.
        s.operator = connection.state != null ? connection.state.getName() : "";
        s.dataEnabled = sampleAllowed;
        // A null networkInfo gives an empty string, never null, so samples built here always pass
        // appendCellInfos.
        s.cellInfo = networkInfo != null ? networkInfo.toLogString() : "";
        s.signal = connection.signalInfo.strength;
        return s;
    }
}
