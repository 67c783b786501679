/*
 * Holds an LTE cell's MCC, MNC, cell identity, physical cell ID, tracking area code and, from API
 * 24, its EARFCN. These come from a CellIdentityLte, or from a GsmCellLocation that
 * CellInfo2.create treats as LTE when the network class is 4G. writeTo appends the IDs after the
 * base fields and adds "f" only for a positive EARFCN; equals and hashCode cover the base network
 * type and the five IDs, but not the EARFCN.
 */
package com.tm.cell.info;

import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.gsm.GsmCellLocation;

import com.tm.json.JsonObject2;

public final class LteCellInfo extends CellInfo2 {

    private int mcc = -1;
    private int mnc = -1;
    private int cellId = -1;
    private int physicalCellId = -1;
    private int trackingAreaCode = -1;
    private int earfcn = -1;

    private LteCellInfo() {
        this.technology = NetworkTechnology.LTE;
    }

    public LteCellInfo(CellIdentityLte cellInfo) {
        this();

        if (cellInfo != null) {
            mcc = cellInfo.getMcc();
            mnc = cellInfo.getMnc();
            cellId = cellInfo.getCi();
            physicalCellId = cellInfo.getPci();
            trackingAreaCode = cellInfo.getTac();

            // Below API 24, earfcn stays -1 and is then left out of the JSON.
            if (Build.VERSION.SDK_INT >= 24)
                earfcn = cellInfo.getEarfcn();
        }
    }

    /**
     * Maps the location's cid to cellId and its lac to trackingAreaCode; physicalCellId and earfcn
     * stay -1. The location's getters are called directly, so it must be non-null.
     */
    public LteCellInfo(GsmCellLocation cellInfo, int mcc, int mnc) {
        this();

        this.mcc = mcc;
        this.mnc = mnc;
        cellId = cellInfo.getCid();
        trackingAreaCode = cellInfo.getLac();
    }

    @Override
    public final void writeTo(JsonObject2 target) {
        super.writeTo(target);
        target.put("t", technology.code)
                .put("cc", mcc)
                .put("nc", mnc)
                .put("ci", cellId)
                .put("pi", physicalCellId)
                .put("tc", trackingAreaCode);

        if (earfcn > 0)
            target.put("f", earfcn);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        LteCellInfo that = (LteCellInfo) o;

        if (mcc != that.mcc) {
            return false;
        }
        if (mnc != that.mnc) {
            return false;
        }
        if (cellId != that.cellId) {
            return false;
        }
        if (physicalCellId != that.physicalCellId) {
            return false;
        }
        return trackingAreaCode == that.trackingAreaCode;

    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + cellId;
        result = 31 * result + physicalCellId;
        result = 31 * result + trackingAreaCode;
        return result;
    }

    @Override
    public final String toString() {
        JsonObject2 jo = new JsonObject2();
        writeTo(jo);
        return jo.toString();
    }
}
