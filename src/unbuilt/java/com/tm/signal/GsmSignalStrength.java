/*
 * Builds a GSM reading whose asu level and dBm come from the base CellSignalStrength constructor,
 * and logs it as sg{asu}, for example sg{17}.
 */
package com.tm.signal;

import android.telephony.CellSignalStrengthGsm;

public final class GsmSignalStrength extends SignalStrength2 {
	public GsmSignalStrength(CellSignalStrengthGsm source) {
		super(source);

		if (source != null) {
			this.radioName = "GSM";
			description = source.toString();
		}
	}

	@Override
	final void appendTo(StringBuilder strBuilder) {
		strBuilder.append(SignalTech.GSM.code);
		strBuilder.append("{");
		strBuilder.append(asuLevel);
		strBuilder.append("}");
	}
}
