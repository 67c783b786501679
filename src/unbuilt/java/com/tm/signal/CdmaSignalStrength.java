/*
 * Builds a CDMA reading from a CellSignalStrengthCdma, copying its CDMA and EVDO figures over the
 * base defaults, and logs it as s1{cdmaDbm#evdoDbm}, for example s1{-85#-1} when the EVDO dBm is
 * -1.
 */
package com.tm.signal;

import android.telephony.CellSignalStrengthCdma;

public final class CdmaSignalStrength extends SignalStrength2 {
	public CdmaSignalStrength(CellSignalStrengthCdma source) {
		super(source);

		if (source != null) {
			this.radioName = "CDMA";
			description = source.toString();
			evdoDbm = source.getEvdoDbm();
			evdoEcio = source.getEvdoEcio();
			evdoSnr = source.getEvdoSnr();
			cdmaDbm = source.getCdmaDbm();
			cdmaEcio = source.getCdmaEcio();
		}
	}

	@Override
	final void appendTo(StringBuilder strBuilder) {
		strBuilder.append(SignalTech.CDMA.code);
		strBuilder.append("{");
		strBuilder.append(cdmaDbm);
		strBuilder.append("#");
		strBuilder.append(evdoDbm);
		strBuilder.append("}");
	}
}
