/*
 * Pairs a network type's numeric code with a display label and a generation class. The label and
 * class fields are package-visible, and the code field has no accessor.
 */
package com.tm.network;

import com.tm.network.NetworkTypes.NetworkClass;

public final class NetworkTypeInfo {
	private int code = 0;
	String label = "UNKNOWN";
	NetworkClass networkClass = NetworkClass.UNKNOWN;

	public NetworkTypeInfo(int code, String label, NetworkClass networkClass) {
		super();
		this.code = code;
		this.label = label;
		this.networkClass = networkClass;
	}

}
