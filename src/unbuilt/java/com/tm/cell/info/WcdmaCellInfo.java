/*
 * Holds a WCDMA cell's MCC, MNC, cell ID, location area code and, from API 24, its UARFCN. These
 * come from a CellIdentityWcdma, or from a GsmCellLocation that CellInfo2.create treats as 3G.
 * Both constructors call splitCellId after setting cid, which derives cid's low 16 bits and the
 * bits above them. writeTo emits the full cid; equals and hashCode cover the network type, mcc,
 * mnc, cid and lac.
 */
package com.tm.cell.info;

import android.os.Build;
import android.telephony.CellIdentityWcdma;
import android.telephony.gsm.GsmCellLocation;

import com.tm.json.JsonObject2;

public final class WcdmaCellInfo extends CellInfo2 {

    private int mcc = -1;
    private int mnc = -1;
    private int cidLow = -1; // lower 16 bits of the cell id
    private int lac = -1;
    private int uarfcn = -1;
    private int cid = -1;
    private int rncId = -1; // upper bits of the cell id, if any

    private WcdmaCellInfo() {
        this.technology = NetworkTechnology.WCDMA;
    }

    public WcdmaCellInfo(CellIdentityWcdma cellInfo) {
        this();

        if (cellInfo != null) {
            mcc = cellInfo.getMcc();
            mnc = cellInfo.getMnc();
            cid = cellInfo.getCid();
            lac = cellInfo.getLac();
            splitCellId();

            if (Build.VERSION.SDK_INT >= 24)
                uarfcn = cellInfo.getUarfcn();
        }
    }

    public WcdmaCellInfo(GsmCellLocation cellInfo, int mcc, int mnc) {
        this();

        this.mcc = mcc;
        this.mnc = mnc;

        if (cellInfo != null) {
            cid = cellInfo.getCid();
            lac = cellInfo.getLac();
            splitCellId();
        }
    }

    /**
     * Example: cid 74565 (0x12345) gives cidLow 0x2345 = 9029 and rncId 1. A cid of 9029 fits in
     * 16 bits, so rncId becomes -1. A negative cid, such as the -1 default, sets both to -1.
     */
    private void splitCellId() {
        if (cid >= 0) {
            cidLow = cid & 0xFFFF;
            if (cidLow != cid) {
                // Because cid is non-negative here, the arithmetic shift brings in zeros and
                // yields the upper bits as a positive number.
                int cidHigh = (cid & 0xFFFF0000) >> 16; // RNC-ID
                rncId = cidHigh;
            } else
                rncId = -1;
        } else {
            cidLow = -1;
            rncId = -1;
        }
    }

    @Override
    public final void writeTo(JsonObject2 target) {
        super.writeTo(target);
        target.put("t", technology.code)
                .put("lc", lac)
                .put("ci", cid)
                .put("cc", mcc)
                .put("nc", mnc);

        if (uarfcn > 0)
            target.put("f", uarfcn);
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

        WcdmaCellInfo that = (WcdmaCellInfo) o;

        if (mcc != that.mcc) {
            return false;
        }
        if (mnc != that.mnc) {
            return false;
        }
        if (cid != that.cid) {
            return false;
        }
        return lac == that.lac;

    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + cid;
        result = 31 * result + lac;
        return result;
    }

    @Override
    public final String toString() {
        JsonObject2 jo = new JsonObject2();
        writeTo(jo);
        return jo.toString();
    }
}
