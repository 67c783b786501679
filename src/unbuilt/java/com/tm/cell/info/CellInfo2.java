/*
 * Base record of the serving cell. At construction it snapshots a counter timestamp, the cell
 * network type, the mobile subtype and whether mobile data is connected, and writes them as "ts",
 * "ntt", "ntc" and "mc". The create factory turns a platform CellLocation into the matching
 * subclass, and each subclass adds technology-specific IDs and a technology code under "t".
 */
package com.tm.cell.info;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;
import com.tm.device.monitor.OperatorInfo;
import com.tm.network.NetworkTypes;

public class CellInfo2 implements JsonWritable {

    public enum NetworkTechnology {
        NOT_SPECIFIED(0),
        CDMA(1),
        GSM(2),
        WCDMA(3),
        LTE(4);

        final int code;

        NetworkTechnology(int networkTechnology) {
            this.code = networkTechnology;
        }
    }

    /**
     * Stays NOT_SPECIFIED for plain instances; each subclass's private constructor overwrites it.
     */
    NetworkTechnology technology = NetworkTechnology.NOT_SPECIFIED;
    /**
     * These initializers run when the object is built, so the values describe the moment of
     * creation, not the moment of writing.
     */
    private final long timestamp = SystemInfo.getPrimaryCounter();
    private final int networkType = NetworkTypes.getCellNetworkType();
    private final int networkClass = NetworkTypes.getMobileSubtype();
    private final boolean mobileConnected = NetworkUtil.isMobileNetwork(true);

    @Override
    public void writeTo(JsonObject2 target) {
        target.putFormatted("ts", timestamp)
                .put("ntt", networkType)
                .put("ntc", networkClass)
                .put("mc", mobileConnected);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing exact classes keeps a subclass from equalling a plain instance that has the
        // same network type.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CellInfo2 that = (CellInfo2) obj;
        return this.networkType == that.networkType;
    }

    @Override
    public int hashCode() {
        return networkType;
    }

    /**
     * Null or unrecognized locations give a plain instance with only the base fields. For
     * GSM-style locations, mcc and mnc come from the current network operator, because the
     * subclasses read only cid and lac from the location.
     */
    public static CellInfo2 create(CellLocation cellLocation) {
        if (cellLocation == null) {
            return new CellInfo2();
        }

        if (cellLocation instanceof CdmaCellLocation) {
            return new CdmaCellInfo((CdmaCellLocation) cellLocation);
        }

        if (cellLocation instanceof GsmCellLocation) {
            OperatorInfo operatorInfo = NetworkUtil.getNetworkCell();
            int mcc = operatorInfo.mcc;
            int mnc = operatorInfo.mnc;

            // a GSM location is interpreted according to the current network class
            switch (NetworkTypes.getNetworkClass(NetworkTypes.getNetworkType())) {
                case CLASS_4G:
                    return new LteCellInfo((GsmCellLocation) cellLocation, mcc, mnc);
                case CLASS_3G:
                    return new WcdmaCellInfo((GsmCellLocation) cellLocation, mcc, mnc);
                case CLASS_2G:
                    return new GsmCellInfo((GsmCellLocation) cellLocation, mcc, mnc);
                default:
                    return new CellInfo2();
            }
        }

        return new CellInfo2();
    }
}
