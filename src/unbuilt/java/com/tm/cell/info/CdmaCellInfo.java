/*
 * Captures a CDMA cell's base station, network and system IDs and its base station coordinates,
 * from either a CellIdentityCdma or a legacy CdmaCellLocation, on top of the network state that
 * CellInfo2 records at construction. writeTo adds these under short keys after the base fields,
 * and toString renders that JSON.
 */
package com.tm.cell.info;

import android.telephony.CellIdentityCdma;
import android.telephony.cdma.CdmaCellLocation;

import com.tm.json.JsonObject2;

public final class CdmaCellInfo extends CellInfo2 {

    private int basestationId = -1;
    private int networkId = -1;
    private int systemId = -1;
    private int latitude = 0;
    private int longitude = 0;

    /**
     * Both public constructors call this first, so technology is CDMA before any field is filled.
     */
    private CdmaCellInfo() {
        this.technology = NetworkTechnology.CDMA;
    }

    public CdmaCellInfo(CellIdentityCdma cell) {
        this();

        // A null source leaves the IDs at -1 and the coordinates at 0.
        if (cell != null) {
            basestationId = cell.getBasestationId();
            networkId = cell.getNetworkId();
            systemId = cell.getSystemId();
            latitude = cell.getLatitude();
            longitude = cell.getLongitude();
        }
    }

    public CdmaCellInfo(CdmaCellLocation cell) {
        this();

        if (cell != null) {
            basestationId = cell.getBaseStationId();
            networkId = cell.getNetworkId();
            systemId = cell.getSystemId();
            latitude = cell.getBaseStationLatitude();
            longitude = cell.getBaseStationLongitude();
        }
    }

    @Override
    public final void writeTo(JsonObject2 target) {
        super.writeTo(target);
        target.put("t", technology.code)
                .put("bi", basestationId)
                .put("ni", networkId)
                .put("si", systemId)
                .put("la", latitude)
                .put("lo", longitude);
    }

    /**
     * Two cells match when the base class agrees on network type and the three IDs are equal;
     * latitude and longitude are written but take no part here or in hashCode.
     */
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

        CdmaCellInfo cdmaCellInfo = (CdmaCellInfo) o;

        if (basestationId != cdmaCellInfo.basestationId) {
            return false;
        }
        if (networkId != cdmaCellInfo.networkId) {
            return false;
        }
        return systemId == cdmaCellInfo.systemId;
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + basestationId;
        result = 31 * result + networkId;
        result = 31 * result + systemId;
        return result;
    }

    @Override
    public final String toString() {
        JsonObject2 jo = new JsonObject2();
        writeTo(jo);
        return jo.toString();
    }
}
