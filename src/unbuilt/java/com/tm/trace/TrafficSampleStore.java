package com.tm.trace;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.listeners.CellChangeListener;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cell records seen within a second of the latest one, replacing
 * older records of the same cell.
 */
public final class TrafficSampleStore implements CellChangeListener {

    /**
     * Holds at most one record per cell, and each kept record is within 1000 ms of the newest one
     * added.
     */
    public List<CellRecord> samples = new ArrayList<CellRecord>(2);

    public TrafficSampleStore() {
        CoreMediator.instance.getSensorRegistry().addCellInfoListener(this);

    }

    @Override
    public final void onCellInfo(CellRecord cell) {
        addSample(cell);

    }

    @Override
    public final void onSignalStrength(SignalStrength2 signalStrength) {
        // don't add samples for signal strength changes
    }

    @Override
    public final void onCellLocation(CellBase cell) {
        // don't add samples for cell change events
    }

    /**
     * A record is kept only if it is within 1000 ms of the new one, in either direction, and is
     * for a different cell. The new record is then appended last, so it replaces any older record
     * of its cell.
     */
    private synchronized void addSample(CellRecord cr) {
        try {
            List<CellRecord> keepSamples = new ArrayList<CellRecord>();
            for (CellRecord s : samples)
                if (Math.abs(s.timestamp - cr.timestamp) < 1000 && !s.cell.equals(cr.cell))
                    keepSamples.add(s);
            samples.clear();
            samples.addAll(keepSamples);
            samples.add(cr);
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    public synchronized final List<CellRecord> getSamplesFor(CellRecord.ServiceType serviceType) {
        // A new list is returned, so callers can iterate it without holding this store's lock.
        List<CellRecord> result = new ArrayList<CellRecord>();
        for (CellRecord s : samples)
            if (s.cell.supportsService(serviceType))
                result.add(s);
        return result;
    }
}
