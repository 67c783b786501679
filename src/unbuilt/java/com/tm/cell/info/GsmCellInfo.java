/*
 * Holds a GSM cell's MCC, MNC, cell ID, location area code and, on API 24 and later, its ARFCN.
 * These come from a CellIdentityGsm, or from a legacy GsmCellLocation plus the operator codes that
 * CellInfo2.create passes in. writeTo appends them after the base fields; equality and hashing
 * cover the network type and the four IDs, but not the ARFCN.
 */
package com.tm.cell.info;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.gsm.GsmCellLocation;

import com.tm.json.JsonObject2;

public final class GsmCellInfo extends CellInfo2 {

    private int mcc = -1;
    private int mnc = -1;
    private int cid = -1;
    private int lac = -1;
    private int arfcn = -1;

    private GsmCellInfo() {
        this.technology = NetworkTechnology.GSM;
    }

    public GsmCellInfo(CellIdentityGsm cellInfo) {
        this();

        if (cellInfo != null) {
            mcc = cellInfo.getMcc();
            mnc = cellInfo.getMnc();
            cid = cellInfo.getCid();
            lac = cellInfo.getLac();

            // getArfcn is called only on API 24 and above; below that, arfcn stays -1.
            if (Build.VERSION.SDK_INT >= 24)
                arfcn = cellInfo.getArfcn();
        }
    }

    /**
     * mcc and mnc come from the caller rather than from the location, and arfcn stays -1.
     */
    public GsmCellInfo(GsmCellLocation cellInfo, int mcc, int mnc) {
        this();
        this.mcc = mcc;
        this.mnc = mnc;

        if (cellInfo != null) {
            cid = cellInfo.getCid();
            lac = cellInfo.getLac();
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

        // The frequency key "f" is written only for positive values, so an unset -1 or a 0 leaves
        // it out.
        if (arfcn > 0)
            target.put("f", arfcn);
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

        GsmCellInfo gsmCellInfo = (GsmCellInfo) o;

        if (mcc != gsmCellInfo.mcc) {
            return false;
        }
        if (mnc != gsmCellInfo.mnc) {
            return false;
        }
        if (cid != gsmCellInfo.cid) {
            return false;
        }
        return lac == gsmCellInfo.lac;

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
