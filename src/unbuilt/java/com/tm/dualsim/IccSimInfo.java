/*
 * Adds the ICC id to a subscription record and defines value equality over the ICC id, MCC, MNC,
 * slot and the three default flags; DualSimInfo uses it to tell whether a rebuilt subscription set
 * changed. hashCode uses the same fields, so equal records hash alike.
 */
package com.tm.dualsim;

import android.telephony.SubscriptionInfo;

import com.tm.device2.PlatformRegistry;

public final class IccSimInfo extends SimInfo {

	public String iccId = "";

	IccSimInfo(SubscriptionInfo si, long ts) {
		super(si, ts);

		// The ICC id is read only above API 21; otherwise it stays "".
		if (PlatformRegistry.getSdkVersion() > 21) {
			this.iccId = si.getIccId();
		}

	}

	@Override
	public boolean equals(Object other) {

		if (this == other) {
			return true;
		}

		if (!(other instanceof SimInfo)) {
			return false;
		}

		IccSimInfo si = (IccSimInfo)other;

		return this.iccId.equals(si.iccId)
				&& (this.mcc == si.mcc)
				&& (this.mnc == si.mnc)
				&& (this.simSlotIndex == si.simSlotIndex)
				&& (this.dataActive == si.dataActive)
				&& (this.smsActive == si.smsActive)
				&& (this.voiceActive == si.voiceActive);
	}

	@Override
	public int hashCode() {
		int result = 2;

		// Each step adds one field and multiplies by a different constant, so the same values in
		// different fields give different hashes; int overflow simply wraps.
		result = 3 * (result + this.iccId.hashCode());
		result = 5 * (result + this.mcc);
		result = 11 * (result + this.mnc);
		result = 13 * (result + this.simSlotIndex);
		result = 17 * (result + (this.dataActive ? 1 : 0));
		result = 19 * (result + (this.smsActive ? 1 : 0));
		result = result + (this.voiceActive ? 1 : 0);

		return result;
	}
}
