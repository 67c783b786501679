/*
 * Pairs a cell snapshot with a signal-strength reading and the kind of event that produced it. The
 * CellInfo constructor derives identity, cell and signal from one platform CellInfo, choosing the
 * signal class by its subtype. The other constructor takes a prebuilt cell and signal. Both point
 * signal.cellInfo at the cell's operator state.
 */
package com.tm.cell;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import com.tm.cell.info.CellInfo2;
import com.tm.db.DateUtil;
import com.tm.device2.PlatformRegistry;
import com.tm.signal.CdmaSignalStrength;
import com.tm.signal.GsmSignalStrength;
import com.tm.signal.LteSignalStrength;
import com.tm.signal.SignalStrength2;
import com.tm.signal.WcdmaSignalStrength;

public final class CellRecord {
    public long timestamp;
    public CellBase cell;
    public SignalStrength2 signal;
    private RecordType source;
    private CellInfo2 cellIdentity;

    public CellRecord(long timestamp, CellInfo cellInfo, RecordType recordType) {
        this.timestamp = timestamp;
        this.cellIdentity = new CellIdentityHolder(cellInfo).identity;
        // fromCellInfo falls back to a plain CellBase rather than null, so reading this.cell.state
        // further down cannot hit a null cell.
        this.cell = CellBase.fromCellInfo(cellInfo);

        // Null input or an API level below 18 takes the else branch, which gives an empty
        // SignalStrength2 still linked to the cell state.
        if (cellInfo != null && PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SignalStrength2 signal;
            if (cellInfo instanceof CellInfoGsm) {
                signal = new GsmSignalStrength(((CellInfoGsm) cellInfo).getCellSignalStrength());
            } else if (cellInfo instanceof CellInfoWcdma) {
                signal = new WcdmaSignalStrength(((CellInfoWcdma) cellInfo).getCellSignalStrength());
            } else if (cellInfo instanceof CellInfoLte) {
                signal = new LteSignalStrength(((CellInfoLte) cellInfo).getCellSignalStrength());
            } else if (cellInfo instanceof CellInfoCdma) {
                signal = new CdmaSignalStrength(((CellInfoCdma) cellInfo).getCellSignalStrength());
            } else {
                // A CellInfo subtype not matched above also gets an empty SignalStrength2.
                signal = new SignalStrength2();
            }
            this.signal = signal;
            this.source = recordType;
            this.signal.cellInfo = this.cell.state;
        } else {
            this.signal = new SignalStrength2();
            this.source = recordType;
            this.signal.cellInfo = this.cell.state;
        }
    }

    /**
     * Both strength and cell must be non-null because the last line reads cell.state and writes
     * into strength; the identity becomes an empty CellInfo2.
     */
    public CellRecord(final long timestamp, final SignalStrength2 strength, final CellBase cell, final RecordType type) {
        this.timestamp = timestamp;
        cellIdentity = new CellInfo2();
        this.cell = cell;
        signal = strength;
        source = type;
        signal.cellInfo = cell.state;
    }

    /**
     * Compares against the RecordType fixed at construction, e.g. a record built with
     * CELL_LOCATION matches only CELL_LOCATION.
     */
    public final boolean isSource(RecordType recordType) {
        return source == recordType;
    }

    // Records for the same cell taken within one second of each other count as equal.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final CellRecord other = (CellRecord) obj;
        // With equal cells, timestamps 5000 and 5900 give equal records, while 5000 and 6001 do
        // not.
        return Math.abs(timestamp - other.timestamp) <= 1000 && cell.equals(other.cell);
    }

    @Override
    public final int hashCode() {
        int result;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, then mixes in
        // the cell hash.
        result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + cell.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder(1024);
        builder.append("Time stamp: ");
        builder.append(DateUtil.formatDateTime(timestamp));

        // Both fields are public and may be reassigned, so each is checked before it is printed.
        if (cell != null) {
            builder.append(" ROCellLocation: ");
            builder.append(cell.toString());
        }

        if (signal != null) {
            builder.append(" ROSignalStrength: ");
            builder.append(signal.toString());
        }

        return builder.toString();
    }

    /**
     * Tags what triggered a record; isSource compares against it.
     */
    public enum RecordType {
        CELL_INFO(0), CELL_LOCATION(1), SIGNAL_STRENGTH(2);
        private final int code;

        RecordType(int code) {
            this.code = code;
        }
    }

    public enum ServiceType {
        VOICE(0), DATA(1), SMS(2), UNKNOWN(3), NOT_IN_SERVICE(4);
        public final int code;

        ServiceType(int code) {
            this.code = code;
        }
    }
}
