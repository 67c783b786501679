/*
 * Measures how long the device spends at each signal level for each serving cell and network type
 * while the screen is on, and hands the result to CoreMediator as the "SIGNALHISTO" tag. Screen-on
 * subscribes to cell and data-connection events and opens a fresh SignalHistogramElement. Each
 * data-capable cell or signal update, and each data-connection change outside restricted roaming,
 * first calls flushPending. That closes the open element into its histogram and into the shared
 * SignalStrengthTrace; the element is then refreshed or replaced. Screen-off unsubscribes,
 * flushes, and stores the data once more than 15 minutes have built up.
 */
package com.tm.signal;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.ConnectionInfo;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.listeners.CellChangeListener;
import com.tm.listeners.DataConnectionListener;
import com.tm.listeners.ObserverHub;
import com.tm.listeners.ScreenObserver;
import com.tm.listeners.ScreenStateListener;
import com.tm.device2.PlatformRegistry;

import java.util.HashMap;
import java.util.Map;

public final class SignalHistogram2
        implements ConnectionInfo, CellChangeListener, DataConnectionListener, ScreenStateListener {
    /**
     * Keyed by the element itself, so the element's equals and hashCode decide which readings
     * share a histogram.
     */
    private final HashMap<SignalHistogramElement, SignalHistogram> histograms = new HashMap<>(10);

    /**
     * How often each cell key became the serving cell since the last serialization.
     */
    private final HashMap<String, Integer> servingCellCounts = new HashMap<>(10);
    private final Object lock = new Object();
    /**
     * Milliseconds of closed time not yet stored; persist resets it to 0.
     */
    private long timeSpanMs = 0;
    public static SignalStrengthTrace strengthTrace;
    private SignalHistogramElement currentCell = null;

    /**
     * Only screen events are subscribed here; the cell and data-connection listeners are added on
     * screen-on. The trace singleton is created on the first construction and shared through
     * strengthTrace.
     */
    public SignalHistogram2() {
        CoreMediator.instance.getSensorRegistry().addScreenListener(this);
        currentCell = new SignalHistogramElement();
        if (SignalStrengthTrace.instance == null) {
            SignalStrengthTrace.instance = new SignalStrengthTrace();
        }
        strengthTrace = SignalStrengthTrace.instance;
    }

    /**
     * A key seen for the first time gets a new histogram, which is registered in the map. In both
     * branches the element is passed to addElement. Callers hold lock.
     */
    private SignalHistogram getSignalHistogram(SignalHistogramElement key) {
        SignalHistogram populationHistogram;
        if (histograms.containsKey(key)) {//check if a histogram has been found in list map
            populationHistogram = histograms.get(key);
            populationHistogram.addElement(key);
        } else {//create new histogram
            populationHistogram = new SignalHistogram();
            populationHistogram.addElement(key);
            histograms.put(key, populationHistogram);
        }
        return populationHistogram;
    }

    /**
     * Stores when more than 15 minutes have built up or when forced. timeSpanMs is reset before
     * serializing, and the text, which is empty when there are no histograms, is put as the
     * SIGNALHISTO tag.
     */
    private void persist(boolean force) {
        if (isStoreDue() || force) {
            new StringBuilder("toPersistentStorage() - can be stored! (time span aggregation = ").append(timeSpanMs)
                    .append(" ms, hasToBeStoredDirectly = ").append(force).append(")");
            timeSpanMs = 0;
            StringBuilder b = new StringBuilder(1024);
            serialize(b);
            CoreMediator.instance.putTag("SIGNALHISTO", b.toString());
        }
    }

    /**
     * Writes v{2}, then one h{nw{..}ch{..}dt{..}e{level|span}...} block per histogram and one
     * cc{hash{..}cnt{..}} block per counted cell. It then clears both maps, so each span is
     * reported only once. With no histograms nothing is written and servingCellCounts keeps its
     * entries.
     */
    private void serialize(StringBuilder b) {
        if (histograms.isEmpty()) {
            return;
        }
        synchronized (lock) {
            b.append("v{2}");
            for (Map.Entry<SignalHistogramElement, SignalHistogram> entry : histograms.entrySet()) {
                SignalHistogramElement uid = entry.getKey();
                b.append("h").append("{");//histo start
                b.append("nw").append("{").append(uid.networkType).append("}");//networkClass
                b.append("ch").append("{").append(uid.key).append("}");//UID
                SignalHistogram h = entry.getValue();
                b.append("dt").append("{").append(DateUtil.formatTimestamp(h.lastUpdate)).append("}");//date
                for (Map.Entry<Integer, Integer> x : h.histogram.entrySet()) {
                    b.append("e").append("{").append(x.getKey().intValue()).append("|")
                            .append(x.getValue().intValue()).append("}");//x|timeSpan
                }
                b.append("}");//histo end
            }
            //Append ServingCell trace
            for (Map.Entry<String, Integer> h : servingCellCounts.entrySet()) {
                b.append("cc").append("{");//CC start
                b.append("hash").append("{").append(h.getKey()).append("}");//hash
                b.append("cnt").append("{").append(h.getValue().intValue()).append("}");//cc
                b.append("}");//CC end
            }
        }
        synchronized (lock) {
            histograms.clear();
            servingCellCounts.clear();
        }
    }

    /**
     * Closes the open element: first its cell change is counted, then its time is added.
     */
    private void flushPending() {
        countServingCell();
        //trigger aggregation of time span
        aggregateTime();
    }

    /**
     * Sets the element's end time and passes the element to the trace. Its duration in seconds is
     * added to timeSpanMs only when it is positive and below the bound; for example, a 90 s
     * element adds 90000 ms. If its histogram reports a new period, everything is stored at once.
     * Exceptions are reported instead of thrown.
     */
    private void aggregateTime() {
        try {
            if (currentCell == null) {
                return;
            }
            long currentTimestamp = SystemInfo.getPrimaryCounter();
            new StringBuilder("timestamp aggregation has finished: ").append(DateUtil.formatDateTime(currentTimestamp));
            currentCell.endTime = currentTimestamp;
            strengthTrace.recordElement(currentCell);
            int delta = currentCell.durationSeconds();
            new StringBuilder("time delta: ").append(delta).append(" s");
            new StringBuilder("signal level: ").append(currentCell.signal.dbm).append(" dBm");
            if (delta > 0 && delta < 60 * 60 * 1000) {
                timeSpanMs += (long) (delta * 1000);
                new StringBuilder("time span aggregation: ").append(timeSpanMs).append(" ms");
                synchronized (lock) {
                    SignalHistogram histo = getSignalHistogram(currentCell);
                    if (histo.isNewPeriod(currentTimestamp)) {
                        persist(true);
                    }
                }
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Counts only elements that are flagged as changed and have a key. The first sighting of a key
     * stores 1, and each later sighting adds one.
     */
    private void countServingCell() {
        if (currentCell != null && currentCell.changed) {
            String uid = currentCell.key;
            synchronized (lock) {
                int cellCount = 1;
                if (uid != null) {
                    if (servingCellCounts.containsKey(uid)) {
                        cellCount = servingCellCounts.get(uid) + 1;
                    }
                    servingCellCounts.put(uid, cellCount);
                    new StringBuilder("New serving cell: ").append(uid).append(" Count: ").append(cellCount);
                }
            }
        }
    }

    private boolean isStoreDue() {
        return timeSpanMs > 15 * 60 * 1000;//more as 15 minutes should trigger storing this histogram
    }

    @Override
    public void onCellInfo(CellRecord record) {
    }

    @Override
    public void onCellLocation(CellBase cell) {
        // Non-data cells are ignored. The running span is closed before the element is refreshed
        // with the new cell, so that span is charged to the old cell.
        if (cell.supportsService(CellRecord.ServiceType.DATA)) {
            //first finish old aggregation
            flushPending();
            //refresh data
            if (currentCell != null) {
                currentCell.refresh(cell);
            }
        }
    }

    @Override
    public void onSignalStrength(SignalStrength2 signal) {
        // If the open element has an unknown level and this known reading is within 30 s of the
        // element's start, the reading replaces it. The span about to be closed is then recorded
        // with a real dBm value, and a new element is opened for the incoming reading.
        if (signal.supportsService(CellRecord.ServiceType.DATA)) {
            //replace an unknown signal level of the current cell by a recent known one
            if (signal != null && currentCell != null && currentCell.signal != null) {
                if ((currentCell.signal.isUnknown() && (signal.isUnknown() == false))) {
                    long timestampDiff = Math.abs(signal.timestamp - currentCell.startTime);
                    if (timestampDiff < 30 * 1000) { //no samples older as 30 seconds
                        new StringBuilder("use current signal level: ").append(signal.dbm)
                                .append(" dBm (instead of UNKNOWN)");
                        currentCell.signal = signal;
                    }
                }
            }
            //first finish old aggregation
            flushPending();
            //establish new aggregation
            currentCell = new SignalHistogramElement(signal);
        }
    }

    /**
     * Wraps the same output as persist in SIGNALHISTO{...}. Because serialize also empties the
     * maps, spans written here are not stored again by persist.
     */
    public void appendTo(StringBuilder b) {
        if (b == null) {
            return;
        }
        b.append("SIGNALHISTO").append("{");
        serialize(b);
        b.append("}");
    }

    @Override
    public void onDataConnectionState(int state) {
        // Under restricted roaming the change is ignored and the open element keeps running.
        if (PlatformRegistry.roaming().isRoamingRestricted()) {
            return;
        }
        //first finish old histogram
        flushPending();
        //refresh cell list
        if (currentCell != null) {
            currentCell.refresh(null);
        }
    }

    @Override
    public void onScreenOn(ScreenObserver.ScreenState state) {
        // Collecting only between screen-on and screen-off comes from subscribing here. The
        // element left over from screen-off is replaced by a fresh one.
        ObserverHub hub = CoreMediator.instance.getSensorRegistry();
        hub.addCellInfoListener(this);
        hub.addDataConnectionListener(this);
        currentCell = new SignalHistogramElement();
    }

    @Override
    public void onScreenOff(ScreenObserver.ScreenState state) {
        // Unsubscribes, closes the open element, and stores only if more than 15 minutes have
        // built up.
        ObserverHub hub = CoreMediator.instance.getSensorRegistry();
        hub.removeDataConnectionListener(this);
        hub.removeCellInfoListener(this);
        this.flushPending();
        persist(false);
    }

    @Override
    public String getVersionName() {
        return "SIGNALHISTO";
    }

    @Override
    public String getDeviceId() {
        return "v{2}";
    }

    @Override
    public ConnectionInfo.Details getDetails() {
        return null;
    }
}
