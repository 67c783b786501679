/*
 * Base cell snapshot and factory that picks a concrete subclass from a platform CellInfo, a legacy
 * CellLocation or a '#'-separated string. Input matching no subclass yields a plain CellBase with
 * UNKNOWN radio type and service and valid false. Subclass constructors chain through this
 * constructor, so every cell starts with the primary-counter timestamp and the NetworkUtil
 * operator state before overriding them.
 */
package com.tm.cell;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.device.monitor.OperatorInfo;
import com.tm.network.NetworkTypes;

import java.util.HashSet;

public class CellBase {
    public long timestamp;
    public OperatorInfo state;
    public HashSet<CellRecord.ServiceType> services;
    public NetworkTypes.NetworkType2 radioType;
    public CellLocation location;
    /**
     * Cached validity; subclasses store their own isValid result here and the base isValid just
     * returns it.
     */
    boolean valid;

    public CellBase() {
        radioType = NetworkTypes.NetworkType2.UNKNOWN;
        services = new HashSet<>();
        valid = false;
        services.add(CellRecord.ServiceType.UNKNOWN);
        timestamp = SystemInfo.getPrimaryCounter();
        state = NetworkUtil.getNetworkCell();
    }

    public static CellBase fromCellInfo(CellInfo cellInfo) {
        // CellInfo types need API 18 (JELLY_BEAN_MR2); older platforms or null input give an empty
        // CellBase.
        if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo != null) {
            return createFromInfo(cellInfo);
        }

        return new CellBase();
    }

    public static CellBase fromLocation(CellLocation location, OperatorInfo info) {
        if (location instanceof GsmCellLocation) {
            return new GsmCell((GsmCellLocation) location, info);
        }

        if (location instanceof CdmaCellLocation) {
            return new CdmaCell((CdmaCellLocation) location);
        }

        return new CellBase();
    }

    // Two '#'-separated fields describe a GSM-style cell, five or more a CDMA cell.
    public static CellBase fromString(String strCell) {
        if (strCell != null && !strCell.equals("")) {
            final String[] cells = strCell.split("\\#");
            CellBase cell;

            // One, three or four fields fall through to a plain invalid CellBase.
            if (cells.length == 2) {
                cell = new GsmCell(cells);
            } else if (cells.length >= 5) {
                cell = new CdmaCell(cells);
            } else {
                cell = new CellBase();
            }

            return cell;
        }

        return new CellBase();
    }

    private static CellBase createFromInfo(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoCdma) {
            return new CdmaCell(cellInfo);
        }
        // Every non-CDMA CellInfo goes to GsmCell, which reads GSM, LTE and WCDMA identities; any
        // other subtype gives a GsmCell whose ids stay zero.
        return new GsmCell(cellInfo);
    }

    public final boolean supportsService(final CellRecord.ServiceType serviceType) {
        return !services.isEmpty()
                && services.contains(serviceType);
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        // The literal "null" splits into a single field, so fromString turns it back into a plain
        // CellBase.
        return "null";
    }
}
