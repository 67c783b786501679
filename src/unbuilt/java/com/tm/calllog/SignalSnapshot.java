/*
 * Captures one moment of radio state: the serving cell's MCC/MNC, its radio type code, and its
 * service types, together with an optional signal reading. The constructor copies what it needs
 * out of the cell. toString and formatServiceTypes render the snapshot as text, and toString
 * substitutes "NULL" for absent parts.
 */
package com.tm.calllog;

import android.text.TextUtils;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.db.DateUtil;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class SignalSnapshot {
    Integer gsmBitErrorRate = null;
    long timestamp;
    String mccMnc;
    boolean valid;
    CellBase cell;
    /**
     * Radio type code of the cell at snapshot time.
     */
    int cellVersion;
    private HashSet<CellRecord.ServiceType> serviceTypes;
    SignalStrength2 signal;
    private int networkType;

    /**
     * The cell must be non-null, because its state, radioType and services are read directly. A
     * null signalInfo is allowed; it leaves gsmBitErrorRate null and networkType 0. With a signal
     * present, the bit error rate is always set to 99.
     */
    SignalSnapshot(long timestamp, boolean valid, CellBase cell, SignalStrength2 signalInfo) {
        this.timestamp = timestamp;
        this.mccMnc = cell.state.getMccMnc();
        this.valid = valid;
        this.cell = cell;
        this.cellVersion = cell.radioType.code;
        // The service types are copied into a private set, so later changes to cell.services do
        // not alter this snapshot.
        this.serviceTypes = new HashSet<>();
        this.serviceTypes.addAll(cell.services);
        this.signal = signalInfo;
        if (signalInfo != null) {
            this.gsmBitErrorRate = Integer.valueOf(99);
        } else {
            this.gsmBitErrorRate = null;
        }
        this.networkType = signalInfo == null ? 0 : signalInfo.networkType;
    }

    /**
     * For example, types with codes 3 and 5 produce "st{3#5}" or "st{5#3}"; the order follows
     * HashSet iteration. An empty or null set returns "", not "st{}".
     */
    final String formatServiceTypes() {
        if (this.serviceTypes == null || this.serviceTypes.isEmpty()) {
            return "";
        }
        List arrayList = new ArrayList(this.serviceTypes.size());
        Iterator it = this.serviceTypes.iterator();
        while (it.hasNext()) {
            arrayList.add(Integer.valueOf(((CellRecord.ServiceType) it.next()).code));
        }
        return "st{" + TextUtils.join("#", arrayList) + "}";
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("TimeStamp: ").append(DateUtil.formatDateTime(this.timestamp)).append(" MCC/MNC: ").append(this.mccMnc == null ? "NULL" : this.mccMnc).append(" Cell: ").append(this.cell == null ? "NULL" : this.cell.toString()).append(" Signal: ").append(this.signal == null ? "NULL" : this.signal.toString()).append(" NetworkType: ").append(this.networkType).append(" GsmBitErrorRate: ").append(this.gsmBitErrorRate == null ? "NULL" : this.gsmBitErrorRate).append(" Service type: ").append(formatServiceTypes());
        return sb.toString();
    }
}
