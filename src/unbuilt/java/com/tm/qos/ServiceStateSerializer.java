/*
 * Collects cell-location snapshots from the sensor registry and writes them, with scan dumps from
 * the WifiTracker, as tagged text entries. onCellLocation keeps the fields of the latest valid
 * snapshot. scheduleSerialize stamps an entry now but appends the cell state ten seconds later on
 * the computation scheduler, adds it to the shared buffer and, when asked, hands the whole buffer
 * to CoreMediator under the tag "Ser" and empties it. appendEntry builds the same kind of entry
 * right away.
 */
package com.tm.qos;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.ConnectionInfo;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.listeners.CellChangeListener;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.scheduler.Schedulers2;
import com.tm.signal.SignalStrength2;
import com.tm.wifi.WifiTracker;

import java.util.concurrent.TimeUnit;

public final class ServiceStateSerializer implements CellChangeListener, ConnectionInfo {

    /**
     * Accumulates finished entries across scheduleSerialize calls until a flush empties it.
     */
    public final StringBuilder buffer;
    private final WifiTracker provider;
    public final TelephonyProxy statistics;
    public long totalDuration;
    public int initialState;
    private String cellInfo;
    private boolean dataEnabled;
    private long timestamp;
    private CellBase lastSnapshot;

    public ServiceStateSerializer(WifiTracker provider) {
        this.provider = provider;

        statistics = PlatformRegistry.roaming();
        buffer = new StringBuilder(1000);
        lastSnapshot = new CellBase();
        // 0 is used when no ServiceState is available.
        initialState = statistics.getServiceStateHolder().getStateOrDefault(0);
        // Registers this object for cell callbacks as soon as it is constructed.
        CoreMediator.instance.getSensorRegistry().addListener(this);
    }

    @Override
    public final Details getDetails() {
        return null;
    }

    @Override
    public final String getDeviceId() {
        return "v{1}";
    }

    @Override
    public final void onCellInfo(CellRecord cellRecord) {
        // No action needed — this serializer tracks only cell location changes
    }

    @Override
    public final void onCellLocation(CellBase snapshot) {
        try {
            // Invalid snapshots are ignored, so the fields keep describing the last valid
            // location; an exception is reported instead of reaching the caller.
            if (snapshot.isValid()) {
                lastSnapshot = snapshot;
                cellInfo = snapshot.operator.toLogString();
                // Stored as the 1 or 0 flag that appendState and appendEntry write.
                dataEnabled = NetworkUtil.isCurrentCellIgnored();
                timestamp = SystemInfo.getPrimaryCounter();
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    @Override
    public final void onSignalStrength(SignalStrength2 signalStrength) {
        // No action needed — this serializer tracks only cell location changes
    }

    public final void scheduleSerialize(String key, boolean flush) {
        StringBuilder entryLog = new StringBuilder();
        entryLog.append(key).append("{");
        // The dt timestamp and the scan dump are taken at call time, while the c{} cell state is
        // read when the task runs ten seconds later and may describe a newer location.
        entryLog.append("dt{").append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter())).append("}");
        StringBuilder scans = provider.buildScanDump();
        if (scans != null) {
            entryLog.append(scans);
        }
        
        Schedulers2.computation().schedule(new Runnable() {
            @Override
            public final void run() {
                StringBuilder stateEntry = entryLog;
                stateEntry.append("c{");
                appendState(stateEntry);
                stateEntry.append("}");
                stateEntry.append("}");
                
                // buffer is appended to from the scheduled task, not from the caller's thread.
                buffer.append(stateEntry);
                
                // Hands the whole accumulated buffer to CoreMediator under "Ser", then empties it
                // so later entries start a new batch.
                if (flush) {
                    CoreMediator.instance.putTag("Ser", buffer.toString());
                    buffer.delete(0, buffer.length());
                    
                    StringBuilder message = new StringBuilder();
                    message.append("flushed Storage: ");
                    message.append(buffer.toString());
                }
            }
        }, 10L, TimeUnit.SECONDS);
    }
    
    /**
     * Writes cellInfo|flag|time|snapshot|networkType. Before any valid location cellInfo is null
     * and appends as "null", and the time is formatted from 0.
     */
    public final void appendState(StringBuilder entryLog) {
        entryLog.append(cellInfo);
        entryLog.append("|");
        if (dataEnabled)
            entryLog.append("1|");
        else
            entryLog.append("0|");
            
        entryLog.append(DateUtil.formatTimestamp(timestamp));
        entryLog.append("|");
        entryLog.append(lastSnapshot.toString());
        entryLog.append("|");
        entryLog.append(String.valueOf(statistics.getNetworkType()));
    }
    
    /**
     * Same fields as scheduleSerialize but built at once, with c{} placed before the scan dump
     * instead of after it.
     */
    public final void appendEntry(StringBuilder entryLog, String key) {
        entryLog.append(key).append("{");
        entryLog.append("dt{").append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter())).append("}");
        entryLog.append("c{");
        entryLog.append(cellInfo);
        entryLog.append("|");
        if (dataEnabled)
            entryLog.append("1|");
        else
            entryLog.append("0|");
            
        entryLog.append(DateUtil.formatTimestamp(timestamp));
        entryLog.append("|");
        entryLog.append(lastSnapshot.toString());
        entryLog.append("|");
        entryLog.append(String.valueOf(statistics.getNetworkType()));
        entryLog.append("}");
        StringBuilder scans = provider.buildScanDump();
        if (scans != null) {
            entryLog.append(scans);
        }
        entryLog.append("}");
    }

    @Override
    public final String getVersionName() {
        return "Ser";
    }
    
}
