/*
 * Picks one connection from a list. Any connection of type 1 wins outright; otherwise the winner
 * is the connection whose network type, decoded from its cellId, has the highest rank in a static
 * table.
 */
package com.tm.db;

import com.tm.network.NetworkTypes.NetworkType2;
import com.tm.v.httpping.ConnectionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CellTypeSelector {

	/**
	 * A higher rank means a preferred technology. Types that share a rank, such as HSPA, HSDPA and
	 * HSUPA at 8, count as equal, and UNKNOWN at -1 can never be chosen.
	 */
	private static final Map<NetworkType2, Integer> networkTypeRanks = new HashMap<NetworkType2, Integer>(20);
	static {
		networkTypeRanks.put(NetworkType2.UNKNOWN, -1);
		networkTypeRanks.put(NetworkType2.GSM, 0);
		networkTypeRanks.put(NetworkType2.GPRS, 1);
		networkTypeRanks.put(NetworkType2.IDEN, 2);
		networkTypeRanks.put(NetworkType2.EDGE, 2);
		networkTypeRanks.put(NetworkType2.TD_SCDMA, 3);
		networkTypeRanks.put(NetworkType2.UMTS, 3);
		networkTypeRanks.put(NetworkType2.CDMA, 3);
		networkTypeRanks.put(NetworkType2.RTT, 4);
		networkTypeRanks.put(NetworkType2.EVDO_0, 5);
		networkTypeRanks.put(NetworkType2.EVDO_A, 6);
		networkTypeRanks.put(NetworkType2.EVDO_B, 7);
		networkTypeRanks.put(NetworkType2.HSPA, 8);
		networkTypeRanks.put(NetworkType2.HSDPA, 8);
		networkTypeRanks.put(NetworkType2.HSUPA, 8);
		networkTypeRanks.put(NetworkType2.EHRPD, 10);
		networkTypeRanks.put(NetworkType2.HSPAP, 9);
		networkTypeRanks.put(NetworkType2.LTE, 11);
		networkTypeRanks.put(NetworkType2.IWLAN, 12);
		networkTypeRanks.put(NetworkType2.LTE_CA, 13);
	}

	/**
	 * Returns ConnectionInfo with the best link type
	 * 
	 * A connection of type 1 is returned first, otherwise the one whose
	 * network type has the highest rank
	 * 
	 * @param connections
	 *            : List of cells to be analyzed
	 * @return best cell type
	 */
	public static ConnectionInfo selectBestCell(List<ConnectionInfo> connections) {
		ConnectionInfo ret = null;

		for (ConnectionInfo con : connections) {
			if (con.type == 1) {
				ret = con;
				return ret;
			}
		}

		// Because the rank starts at -1 and the comparison is strict, unranked or UNKNOWN
		// connections are skipped and a tie keeps the earlier connection. For GSM (0), LTE (11)
		// and HSPA (8) the loop returns LTE, and an empty or all-unknown list returns null.
		int rank = -1;
		for (ConnectionInfo con : connections) {
			NetworkType2 ntype = NetworkType2.fromCode(con.cellId);
			Integer nvalue;
			if (networkTypeRanks.containsKey(ntype)) {
				nvalue = networkTypeRanks.get(ntype);
			} else {
				nvalue = -1;
			}
			if (nvalue > rank) {
				rank = nvalue;
				ret = con;
			}
		}

		return ret;
	}
}
