/*
 * Builds a WCDMA reading whose asu level and dBm come from the base CellSignalStrength
 * constructor, and logs it under the shared "sg" code as sg{asu}.
 */
package com.tm.signal;

import android.telephony.CellSignalStrengthWcdma;

public final class WcdmaSignalStrength extends SignalStrength2 {
	public WcdmaSignalStrength(CellSignalStrengthWcdma source) {
		super(source);

		if (source != null) {
			this.radioName = "WCDMA";
			description = source.toString();
		}
	}

	@Override
	final void appendTo(StringBuilder strBuilder) {
		strBuilder.append(SignalTech.WCDMA.code);
		strBuilder.append("{");
		strBuilder.append(asuLevel);
		strBuilder.append("}");
	}
}
