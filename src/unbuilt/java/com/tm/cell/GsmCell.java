/*
 * Models a 3GPP-style cell keyed by area code and cell id, with mcc, mnc and radio type kept
 * alongside. For LTE the tracking area code goes into lac and the cell identity into cid. It is
 * built from a platform CellInfo (GSM, LTE or WCDMA), a legacy GsmCellLocation with operator info,
 * or a two-field "lac#cid" string. Services come from ServiceTypeResolver in the first two cases,
 * and the defaults are kept otherwise. Validity, equality and hashing use only lac and cid.
 */
package com.tm.cell;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.gsm.GsmCellLocation;

import com.tm.db.DateUtil;
import com.tm.device2.PlatformRegistry;
import com.tm.device.monitor.OperatorInfo;
import com.tm.dualsim.ServiceTypeResolver;
import com.tm.network.NetworkTypes;

public final class GsmCell extends CellBase {
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;

    /**
     * The radio type stays UNKNOWN from CellBase until a constructor sets it; services keep
     * UNKNOWN plus voice, data and SMS.
     */
    private GsmCell() {
        services.add(CellRecord.ServiceType.VOICE);
        services.add(CellRecord.ServiceType.DATA);
        services.add(CellRecord.ServiceType.SMS);
    }

    GsmCell(CellInfo cellInfo) {
        this();

        // Below API 18 nothing more is set: ids stay zero, the cell is invalid, and the base
        // timestamp and state are kept.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (cellInfo instanceof CellInfoGsm) {
                CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                // A null identity returns at once with ids zero, skipping the state, services,
                // timestamp and location updates below.
                if (cellIdentityGsm == null) return;
                radioType = NetworkTypes.NetworkType2.GSM;
                mcc = cellIdentityGsm.getMcc();
                mnc = cellIdentityGsm.getMnc();
                lac = cellIdentityGsm.getLac();
                cid = cellIdentityGsm.getCid();
            } else if (cellInfo instanceof CellInfoLte) {
                CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                if (cellIdentityLte == null) return;
                radioType = NetworkTypes.NetworkType2.LTE;
                mcc = cellIdentityLte.getMcc();
                mnc = cellIdentityLte.getMnc();
                // Because TAC and CI land in lac and cid, an LTE cell equals a GSM cell that has
                // the same two numbers.
                lac = cellIdentityLte.getTac();
                cid = cellIdentityLte.getCi();
            } else if(cellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                if (cellIdentityWcdma == null) return;
                radioType = NetworkTypes.NetworkType2.UMTS;
                mcc = cellIdentityWcdma.getMcc();
                mnc = cellIdentityWcdma.getMnc();
                lac = cellIdentityWcdma.getLac();
                cid = cellIdentityWcdma.getCid();
            }

            // Copies mcc and mnc into the state set by CellBase's constructor so that
            // ServiceTypeResolver works from them; an unmatched subtype writes zeros.
            state.mcc = mcc;
            state.mnc = mnc;

            services = ServiceTypeResolver.getServiceTypes(state);


            timestamp = DateUtil.getElapsedTime(cellInfo.getTimeStamp());
            updateLocation();
            valid = isValid();
        }
    }

    /**
     * Location must be non-null since its lac and cid are read at once; a null operatorInfo leaves
     * mcc and mnc zero and state null.
     */
    GsmCell(GsmCellLocation location, OperatorInfo operatorInfo) {
        this();
        this.location = location;
        state = operatorInfo;
        // The radio type comes from the device's current network type, not from the location
        // passed in.
        radioType = NetworkTypes.NetworkType2.getNetworkTypeName(NetworkTypes.getNetworkType());
        lac = location.getLac();
        cid = location.getCid();

        this.location = location;

        if (operatorInfo != null) {
            mcc = operatorInfo.mcc;
            mnc = operatorInfo.mnc;
        }

        services = ServiceTypeResolver.getServiceTypes(operatorInfo);

        valid = isValid();
    }

    GsmCell(String[] cell) {
        this();
        // Only exactly two fields are parsed: "12#345" gives lac 12 and cid 345, and a parse
        // failure resets both to zero. mcc, mnc and radio type are not in the string, so they are
        // forced to zero and UNKNOWN.
        if (cell != null && cell.length == 2) {
            try {
                lac = Integer.parseInt(cell[0]);
                cid = Integer.parseInt(cell[1]);
            } catch (Exception e) {
                lac = 0;
                cid = 0;
            }
        }
        mcc = 0;
        mnc = 0;
        radioType = NetworkTypes.NetworkType2.UNKNOWN;

        updateLocation();

        valid = isValid();
    }

    /**
     * Builds a new GsmCellLocation holding only lac and cid and replaces location with it.
     */
    private void updateLocation() {
        final GsmCellLocation cellLocation = new GsmCellLocation();
        cellLocation.setLacAndCid(lac, cid);

        location = cellLocation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof GsmCell)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        final GsmCell rhs = (GsmCell) obj;
        // mcc, mnc and radio type are ignored, so the same lac and cid under different operators
        // compare equal.
        return lac == rhs.lac &&
                cid == rhs.cid;

    }

    @Override
    public final boolean isValid() {
        // Valid when either id is positive, e.g. lac 12 with cid 0.
        return cid > 0 || lac > 0;
    }

    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + lac;
        result = 31 * result + cid;
        return result;
    }

    @Override
    public final String toString() {
        // Writes the format the string constructor reads, so a round trip keeps lac and cid but
        // loses mcc, mnc and radio type.
        return lac + "#" + cid;
    }
}
