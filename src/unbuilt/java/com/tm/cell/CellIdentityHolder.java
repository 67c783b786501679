/*
 * Wraps a platform CellInfo's identity in the matching CellInfo2 subtype for GSM, WCDMA, LTE or
 * CDMA, so that it can be written to JSON. The identity stays null for null input, for API levels
 * below 18 or for any other CellInfo subtype, and writeTo then adds nothing.
 */
package com.tm.cell;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import com.tm.cell.info.CdmaCellInfo;
import com.tm.cell.info.CellInfo2;
import com.tm.cell.info.GsmCellInfo;
import com.tm.cell.info.LteCellInfo;
import com.tm.cell.info.WcdmaCellInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

public final class CellIdentityHolder implements JsonWritable {
    /**
     * Package-private so CellRecord can read it straight after construction; null means no
     * identity was recognised.
     */
    CellInfo2 identity = null;

    public CellIdentityHolder(CellInfo cellInfo) {
        if (cellInfo != null && PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (cellInfo instanceof CellInfoGsm) {
                final CellIdentityGsm cellIdentity = ((CellInfoGsm) cellInfo).getCellIdentity();
                identity = new GsmCellInfo(cellIdentity);
            } else if (cellInfo instanceof CellInfoWcdma) {
                final CellIdentityWcdma cellIdentity = ((CellInfoWcdma) cellInfo).getCellIdentity();
                identity = new WcdmaCellInfo(cellIdentity);
            } else if (cellInfo instanceof CellInfoLte) {
                final CellIdentityLte cellIdentity = ((CellInfoLte) cellInfo).getCellIdentity();
                identity = new LteCellInfo(cellIdentity);
            } else if (cellInfo instanceof CellInfoCdma) {
                final CellIdentityCdma cellIdentity = ((CellInfoCdma) cellInfo).getCellIdentity();
                identity = new CdmaCellInfo(cellIdentity);
            }
        }
    }

    @Override
    public final void writeTo(JsonObject2 obj) {
        if (identity != null) {
            // Stored under the key "cid", and only when an identity was recognised, so callers
            // must allow for the key being absent.
            obj.put("cid", identity);
        }
    }
}
