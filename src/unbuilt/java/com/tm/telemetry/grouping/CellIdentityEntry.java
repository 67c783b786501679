/*
 * A grouping key that wraps one cell identity and serializes it as cellIdentity. Two entries are
 * equal when their identities are equal or both are null.
 */
package com.tm.telemetry.grouping;

import com.tm.cell.info.CellInfo2;
import com.tm.json.JsonObject2;

public final class CellIdentityEntry implements LoggableEntry {

	private final CellInfo2 identity;
	private final int identityHash;

	public CellIdentityEntry(CellInfo2 identity) {
		super();
		this.identity = identity;

		// The hash is computed once here, so the identity must not change afterwards in a way that
		// alters its hashCode; a null identity hashes to 0.
		this.identityHash = this.identity != null ? this.identity.hashCode() : 0;
	}

	@Override
	public final void writeTo(JsonObject2 root) {
		root.put("cellIdentity", identity);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CellIdentityEntry serviceStateEntry = (CellIdentityEntry) o;

		if (identity != null) {
			return identity.equals(serviceStateEntry.identity);
		} else {
			return serviceStateEntry.identity == null;
		}
	}

	@Override
	public final int hashCode() {
		return identityHash;
	}
}
