/*
 * Holds one observation of the serving cell: its CellBase, a key from its state, a code from its
 * radio type and an active flag. buildCellKey and currentCellKey turn a cell location into a
 * semicolon-separated key. equals, hashCode and toString use all four fields.
 */
package com.tm.db;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tm.cell.CellBase;
import com.tm.config.CoreMediator;
import com.tm.device.NetworkUtil;
import com.tm.device2.PlatformRegistry;

public final class CellInfoSnapshot {
	public CellInfoSnapshot() {
		super();
		signal = 0;
		cellInfo = new CellBase();
		locationKey = "0";
		active = false;
	}

	public int			signal;
	public CellBase		cellInfo;
	public String		locationKey;
	public boolean		active;

	public static String buildCellKey(CellLocation location, String state,
			int signal) {
		StringBuilder tmp = new StringBuilder();
		tmp.append(state);
		tmp.append(";");
		if (location != null && location instanceof GsmCellLocation) {
			tmp.append(((GsmCellLocation) location).getLac());
			tmp.append(";");
			tmp.append(((GsmCellLocation) location).getCid());
			tmp.append(";");
		} else if (location != null && location instanceof CdmaCellLocation) {
			tmp.append(((CdmaCellLocation) location).getSystemId());
			tmp.append(";");
			tmp.append(((CdmaCellLocation) location).getNetworkId());
			tmp.append(";");
			tmp.append(((CdmaCellLocation) location).getBaseStationId());
			tmp.append(";");
		} else {
			tmp.append(";;");
		}
		if (NetworkUtil.isCurrentCellIgnored()) {
			tmp.append("r");
		}
		tmp.append(signal);
		return tmp.toString();
	}

	public static String currentCellKey() {
		// Gives an empty string when no cell is available; the radio type code fills the signal
		// part.
		CellBase cs = CoreMediator.fromNetworkInfo(PlatformRegistry.roaming());
		String key = "";
		if (cs != null) {
			key = buildCellKey(cs.location, cs.state.asString(), cs.radioType.code);
		}
		return key;
	}

	public final void update(CellBase cellInfo, boolean active) {
		this.cellInfo = cellInfo;
		this.locationKey = cellInfo.state.asString();
		this.signal = cellInfo.radioType.code;
		this.active = active;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof CellInfoSnapshot) {
			CellInfoSnapshot csi = (CellInfoSnapshot) obj;
			// Calls equals on this.cellInfo, which must be non-null here, while hashCode accepts a
			// null cellInfo.
			return (this.cellInfo.equals(csi.cellInfo) && this.locationKey.equals(csi.locationKey) && this.signal == csi.signal && this.active == csi.active);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int h = 23;
		h = h * 31 + locationKey.hashCode();
		h = h * 31 + (cellInfo == null ? 0 : cellInfo.hashCode());
		h = h * 31 + signal;
		h = h * 32 + (active ? 1 : 0);
		return h;
	}

	@Override
	public final String toString() {
		StringBuilder name = new StringBuilder();
		name.append(locationKey);
		name.append("|");
		name.append(cellInfo);
		name.append("|");
		name.append(signal);
		name.append("|");
		name.append(active ? "1" : "0");
		return name.toString();
	}
}
