/*
 * Builds an LTE reading, then replaces the base dBm with the rsrp value found in the platform
 * object's text.
 */
package com.tm.signal;

import android.telephony.CellSignalStrengthLte;

final public class LteSignalStrength extends SignalStrength2 {
	public LteSignalStrength(CellSignalStrengthLte source) {
		super(source);

		if (source != null) {
			this.radioName = "LTE";
			this.description = source.toString();

			int parsedDbm = 99;

			// The first space-separated token that contains rsrp and splits on = into exactly two
			// parts is used; a positive value is negated, so rsrp=95 gives -95.
			if (this.description != null && this.description.contains("rsrp")) {
				String[] values = description.split(" ");

				if (values != null) {
					for (String value : values) {
						if (value != null && value.contains("rsrp")) {
							String[] splittedToken = value.split("=");

							if (splittedToken != null && splittedToken.length == 2) {
								parsedDbm = Integer.parseInt(splittedToken[1]);

								if (parsedDbm > 0) {
									parsedDbm *= -1;
								}

								break;
							}
						}
					}
				}
			}

			int rsrp = java.lang.Math.abs(parsedDbm);

			// Only magnitudes from 31 to 199 replace dbm, so rsrp=-20 or a missing rsrp token
			// leaves the base dBm as it was.
			if (parsedDbm != 99 && rsrp > 30 && rsrp < 200) {
				this.dbm = parsedDbm;
			}
		}
	}

	@Override
	final void appendTo(StringBuilder strBuilder) {
		strBuilder.append(SignalTech.LTE.code);
		strBuilder.append("{");
		strBuilder.append(description);
		strBuilder.append("}");
	}
}
