/*
 * Models a CDMA cell identified by system, network and base-station ids, plus base-station
 * latitude and longitude, built from a platform CellInfoCdma, a CdmaCellLocation, or a five-field
 * string. Every public-facing constructor first runs the private one, then fills the five fields,
 * rebuilds location through updateLocation and caches the result of isValid in valid.
 */
package com.tm.cell;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.cdma.CdmaCellLocation;

import com.tm.db.DateUtil;
import com.tm.device.monitor.OperatorInfo;
import com.tm.network.NetworkTypes;

public final class CdmaCell extends CellBase {
    private int baseStationId;
    private int systemId;
    private int networkId;
    private int latitude;
    private int longitude;

    /**
     * Adds voice, data and SMS to the UNKNOWN entry that CellBase already put in services, and
     * replaces the base state with a NETWORK-sourced OperatorInfo.
     */
    private CdmaCell() {
        radioType = NetworkTypes.NetworkType2.CDMA;

        services.add(CellRecord.ServiceType.VOICE);
        services.add(CellRecord.ServiceType.DATA);
        services.add(CellRecord.ServiceType.SMS);

        state = new OperatorInfo(OperatorInfo.OperatorSource.NETWORK);
    }

    CdmaCell(CellInfo cellInfo) {
        this();
        CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
        // A null identity returns early, so all ids stay zero, location stays unset, valid stays
        // false and the base timestamp is kept.
        if (cellIdentityCdma == null) return;
        baseStationId = cellIdentityCdma.getBasestationId();
        systemId = cellIdentityCdma.getSystemId();
        networkId = cellIdentityCdma.getNetworkId();
        latitude = cellIdentityCdma.getLatitude();
        longitude = cellIdentityCdma.getLongitude();
        updateLocation();
        valid = isValid();
        // Only this constructor replaces the base timestamp, converting the platform reading
        // through DateUtil.getElapsedTime.
        timestamp = DateUtil.getElapsedTime(cellInfo.getTimeStamp());
    }

    CdmaCell(CdmaCellLocation cdmaCellLocation) {
        this();
        location = cdmaCellLocation;
        baseStationId = cdmaCellLocation.getBaseStationId();
        systemId = cdmaCellLocation.getSystemId();
        networkId = cdmaCellLocation.getNetworkId();
        latitude = cdmaCellLocation.getBaseStationLatitude();
        longitude = cdmaCellLocation.getBaseStationLongitude();
        updateLocation();
        valid = isValid();
    }

    CdmaCell(String[] cell) {
        this();
        // Fields are read in the order toString writes them: "4#22#1001#-500#300" gives systemId
        // 4, networkId 22, baseStationId 1001, longitude -500, latitude 300. Arrays of any other
        // length leave every field zero.
        if (cell != null && cell.length == 5) {
            try {
                systemId = Integer.parseInt(cell[0]);
                networkId = Integer.parseInt(cell[1]);
                baseStationId = Integer.parseInt(cell[2]);
                longitude = Integer.parseInt(cell[3]);
                latitude = Integer.parseInt(cell[4]);
            } catch (Exception e) {
                // One bad field zeroes all five, so no partial identity survives and the cell
                // comes out invalid.
                systemId = 0;
                networkId = 0;
                baseStationId = 0;
                longitude = 0;
                latitude = 0;
            }
        }

        updateLocation();
        valid = isValid();
    }

    /**
     * Builds a new CdmaCellLocation from the current fields, so location always matches the ids
     * held here.
     */
    private void updateLocation() {
        final CdmaCellLocation cellLocation = new CdmaCellLocation();
        cellLocation.setCellLocationData(baseStationId, latitude, longitude, systemId, networkId);
        location = cellLocation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CdmaCell)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Compares all five fields, while hashCode mixes only the three ids, so equal cells still
        // hash alike.
        final CdmaCell rhs = (CdmaCell) obj;
        return systemId == rhs.systemId &&
                networkId == rhs.networkId &&
                baseStationId == rhs.baseStationId &&
                latitude == rhs.latitude &&
                longitude == rhs.longitude;

    }

    @Override
    public final boolean isValid() {
        // Coordinates play no part; one positive id is enough, e.g. systemId 4 with the other ids
        // zero is valid.
        return baseStationId > 0 || networkId > 0 || systemId > 0;
    }

    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + baseStationId;
        result = 31 * result + systemId;
        result = 31 * result + networkId;
        return result;
    }

    @Override
    public final String toString() {
        return systemId + "#" + networkId + "#" + baseStationId + "#" + longitude + "#" + latitude;
    }
}
