/*
 * Map key made of operator name, network type and version; equals and hashCode use the same three
 * fields and dereference both strings, which must stay non-null.
 */
package com.tm.db;

public final class ConnectionKey {

	public String	operatorName	= "";
	public String	networkType	    = "";
	public int	    version	        = 2;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ConnectionKey)) {
			return false;
		}
		ConnectionKey ck = (ConnectionKey) obj;
		return (operatorName.equals(ck.operatorName) && networkType.equals(ck.networkType) && version == ck.version);
	}

	@Override
	public int hashCode() {
		int h = operatorName.hashCode() + 17;
		h = h * 31 + networkType.hashCode();
		h = h * 13 + version;
		return h;
	}
}
