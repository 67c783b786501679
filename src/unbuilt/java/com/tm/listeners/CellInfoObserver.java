/*
 * Produces CellRecord events for CellChangeListener listeners from three inputs: the telephony
 * cell-info callback, signal updates from the registry's deviceStateObserver and locations from
 * its cellLocationObserver. When the TelephonyProxy has the signal-strengths API, signal and
 * location updates only trigger a fresh read of the whole cell list. Without it, this class builds
 * the records itself and uses a SignalHolder to choose between callback signals and cell-info
 * signals.
 */
package com.tm.listeners;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.cell.CellRecord.RecordType;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.network.NetworkTypes;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.signal.SignalHolder;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.List;

public final class CellInfoObserver extends PhoneStateObserver<CellChangeListener>
    implements SignalListener, CellLocationListener {

    /**
     * Every entry point returns early when this is null, so no records are produced without a
     * TelephonyProxy.
     */
    private TelephonyProxy telephony = PlatformRegistry.roaming();

    /**
     * Holds the signals gathered from callbacks and from cell-info reads, and the one currently
     * chosen, across calls to the fallback path.
     */
    private SignalHolder cellTracker = new SignalHolder();

    CellInfoObserver() {
    }

    private void refreshCells(RecordType recordType) {
        if (telephony == null) {
            return;
        }

        emitCells(recordType, telephony.getAllCellInfo());
    }

    private void emitCells(RecordType recordType, List<CellInfo> cells) {
        // Below SDK 17 every cell in the batch shares this counter value; from SDK 17 on, each
        // cell's own timestamp replaces it through DateUtil.
        long now = SystemInfo.getPrimaryCounter();

        for (CellInfo info : cells) {
            if (PlatformRegistry.getSdkVersion() >= 17) {
                now = DateUtil.getElapsedTime(info.getTimeStamp());
            }

            dispatchCell(new CellRecord(now, info, recordType));
        }
    }

    private void dispatchCell(CellRecord cellInfo) {
        for (final CellChangeListener listener : getListeners()) {
            // A record reaches onSignalChanged only when tagged SIGNAL_STRENGTH and onCellLocation
            // only when tagged CELL_LOCATION; a CELL_INFO record reaches onCellInfo alone.
            if (cellInfo.isSource(RecordType.SIGNAL_STRENGTH)) {
                listener.onSignalChanged(cellInfo.signal);
            }

            if (cellInfo.isSource(RecordType.CELL_LOCATION)) {
                listener.onCellLocation(cellInfo.cell);
            }

            listener.onCellInfo(cellInfo);
        }
    }

    @Override
    final void start() {
        if (telephony == null) {
            return;
        }

        // LISTEN_CELL_INFO is requested only with the API, but the two registry subscriptions
        // happen either way and feed the onSignalChanged overloads.
        if (telephony.hasSignalStrengthsApi()) {
            addListenFlag(PhoneStateListener.LISTEN_CELL_INFO);
        }

        CoreMediator.instance.getSensorRegistry().deviceStateObserver.addListener(this);
        CoreMediator.instance.getSensorRegistry().cellLocationObserver.addListener(this);
    }

    @Override
    public final void onSignalChanged(CellBase cell) {
        if (telephony == null) {
            return;
        }

        // With the API the given location is not used; the whole cell list is read again and
        // tagged CELL_LOCATION.
        if (telephony.hasSignalStrengthsApi()) {
            refreshCells(RecordType.CELL_LOCATION);
        } else {
            dispatchCell(new CellRecord(SystemInfo.getPrimaryCounter(),
                new SignalStrength2(), cell, RecordType.CELL_LOCATION));
        }
    }

    @Override
    public final void onSignalChanged(SignalStrength2 signal) {
        if (telephony == null) {
            return;
        }

        if (telephony.hasSignalStrengthsApi()) {
            refreshCells(RecordType.SIGNAL_STRENGTH);
        } else {
            // Fallback path: the callback signal is recorded and kept as current when the callback
            // set covers the current network's technology, or when neither set covers it.
            SignalHolder.collect(signal, cellTracker.callbackSignals);
            int technology = NetworkTypes.toTechnology(NetworkTypes.getNetworkType()).ordinal();
            if (cellTracker.callbackSignals.covers(technology)
                || !cellTracker.callbackSignals.covers(technology)
                && !cellTracker.cellInfoSignals.covers(technology)) {
                cellTracker.current = signal;
            }

            // signals read from the cell info list take over where the callback has none
            List<CellInfo> cells = telephony.getAllCellInfo();
            if (cells != null) {
                long now = SystemInfo.getPrimaryCounter();
                for (CellInfo info : cells) {
                    SignalStrength2 cellSignal =
                        new CellRecord(now, info, RecordType.SIGNAL_STRENGTH).signal;
                    // The technology comes from the device's current network type, not from the
                    // entry, so every entry is tested against the same technology. When the
                    // callback set lacks it and the cell-info set has it, the entry's signal
                    // becomes current, and the last such entry wins.
                    int networkType = NetworkTypes.getNetworkType();
                    if (cellSignal != null) {
                        SignalHolder.collect(cellSignal, cellTracker.cellInfoSignals);
                        int cellTechnology = NetworkTypes.toTechnology(networkType).ordinal();
                        if (!cellTracker.callbackSignals.covers(cellTechnology)
                            && cellTracker.cellInfoSignals.covers(cellTechnology)) {
                            cellTracker.current = cellSignal;
                        }
                    }
                }
            }

            // Tagged SIGNAL_STRENGTH, so listeners get both onSignalChanged and onCellInfo for it.
            dispatchCell(new CellRecord(SystemInfo.getPrimaryCounter(),
                cellTracker.current,
                CoreMediator.fromNetworkInfo(telephony), RecordType.SIGNAL_STRENGTH));
        }
    }

    @Override
    public final void onCellInfo(List<CellInfo> list) {
        super.onCellInfo(list);

        if (list == null) {
            return;
        }

        // Only registered cells are passed on; a list with none emits nothing.
        List<CellInfo> registered = new ArrayList<CellInfo>();
        for (CellInfo cellInfo : list) {
            if (cellInfo.isRegistered()) {
                registered.add(cellInfo);
            }
        }

        if (!registered.isEmpty()) {
            emitCells(RecordType.CELL_INFO, registered);
        }
    }

    @Override
    final void stop() {
        // Below SDK 18, stop undoes neither the flag nor the two registry subscriptions.
        if (Build.VERSION.SDK_INT >= 18) {
            removeListenFlag(PhoneStateListener.LISTEN_CELL_INFO);

            CoreMediator.instance.getSensorRegistry().deviceStateObserver.removeListener(this);
            CoreMediator.instance.getSensorRegistry().cellLocationObserver.removeListener(this);
        }
    }

}
