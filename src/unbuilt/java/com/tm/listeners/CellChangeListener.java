/*
 * Receives each cell record, plus its location or signal part when the record came from that
 * source.
 */
package com.tm.listeners;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.signal.SignalStrength2;

public interface CellChangeListener {

    void onCellInfo(CellRecord cell);

    void onCellLocation(CellBase cell);

    void onSignalChanged(SignalStrength2 signal);
}
