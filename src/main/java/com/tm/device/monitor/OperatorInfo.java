/*
 * Holds a mobile operator identity (MCC, MNC, operator code, name, country code) and whether it
 * came from the SIM or the network, and converts it to and from a compact JSON object with keys
 * "type", "mcc", "mnc", "op", "opName" and "cc". Setting an operator code string parses its first
 * three digits into mcc and the rest into mnc, and getOperatorCode rebuilds the string from those
 * two numbers. mcc and mnc start at -1, which isValid reports as unset; equality and hashing use
 * source, operator code, name and country code.
 */
package com.tm.device.monitor;

import com.tm.config.CoreMediator;
import com.tm.db.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorInfo {

	public enum OperatorSource {

		UNKNOWN(-1),
		SIM(0),
		NETWORK(1);

		final int code;

		OperatorSource(int operatorSource) {
			this.code = operatorSource;
		}

		/**
		 * Any code other than 0 or 1, including the -1 that toJson writes for UNKNOWN, maps to
		 * UNKNOWN.
		 */
		public static OperatorSource fromCode(int code) {
			switch (code) {
				case 0:
					return SIM;
				case 1:
					return NETWORK;
				default:
					return UNKNOWN;
			}
		}
	}

	private OperatorSource source = OperatorSource.UNKNOWN;

	public int mcc = -1;

	public int mnc = -1;

	private String operatorCode = "";

	public String operatorName = "";

	public String countryCode = "";

	public OperatorInfo() {
	}

	public OperatorInfo(OperatorSource source) {
		this.source = source;
	}

	/**
	 * Null or empty input, or text that is not a JSON object, yields an UNKNOWN instance with
	 * default fields; absent keys fall back to -1 or "".
	 */
	public static OperatorInfo fromJson(String operatorInfoJson) {
		final OperatorInfo operatorInfo = new OperatorInfo(OperatorSource.UNKNOWN);

		if (operatorInfoJson != null && operatorInfoJson.length() > 0) {
			try {
				final JSONObject jsonObject = new JSONObject(operatorInfoJson);

				operatorInfo.source = OperatorSource.fromCode(jsonObject.optInt("type", -1));
				operatorInfo.mcc = jsonObject.optInt("mcc", -1);
				operatorInfo.mnc = jsonObject.optInt("mnc", -1);
				operatorInfo.operatorCode = jsonObject.optString("op", "");
				operatorInfo.operatorName = jsonObject.optString("opName", "");
				operatorInfo.countryCode = jsonObject.optString("cc", "");
			} catch (JSONException e) {
				CoreMediator.reportException(e);
			}
		}

		return operatorInfo;
	}

	/**
	 * Example: "26201" gives mcc 262 and mnc 1. A string shorter than four characters changes
	 * nothing. A non-numeric part is logged rather than thrown, and any mcc parsed before it stays
	 * set.
	 */
	private void parseOperatorCode(String operatorCode) {
		try {
			if (operatorCode != null && operatorCode.length() >= 4) {
				mcc = Integer.parseInt(operatorCode.substring(0, 3));
				mnc = Integer.parseInt(operatorCode.substring(3));
			}
		} catch (final Exception ex) {
			LogUtil.logError(OperatorInfo.class, ex);
		}
	}

	/**
	 * A null argument is ignored so the old value stays; returning this lets setters chain.
	 */
	public final OperatorInfo setOperatorCode(String operatorCode) {
		if (operatorCode != null) {
			this.operatorCode = operatorCode;
			parseOperatorCode(operatorCode);
		}

		return this;
	}

	public final OperatorInfo setOperatorName(String operatorName) {
		if (operatorName != null) {
			this.operatorName = operatorName;
		}

		return this;
	}

	public final OperatorInfo setCountryCode(String countryCode) {
		if (countryCode != null) {
			this.countryCode = countryCode;
		}

		return this;
	}

	@Override
	public boolean equals(Object obj) {
		OperatorInfo that = obj instanceof OperatorInfo ? (OperatorInfo) obj : null;

		return that != null &&
				that.isValid() &&
				that.source.equals(this.source) &&
				that.operatorCode.equals(this.operatorCode) &&
				that.operatorName.equals(this.operatorName) &&
				that.countryCode.equals(this.countryCode);
	}

	/**
	 * Pads mnc below 10 to two digits: mcc 262 and mnc 1 give "26201", and mnc 10 gives "26210";
	 * returns "" whenever isValid would be false.
	 */
	public final String getOperatorCode() {
		String operatorCode = "";
		if (mcc > 0 && mnc >= 0) {
			operatorCode = String.valueOf(mcc);

			if (mnc < 10) operatorCode += "0" + String.valueOf(mnc);
			else operatorCode += String.valueOf(mnc);
		}

		return operatorCode;
	}

	/**
	 * Returns whether mcc and mnc are set
	 */
	public final boolean isValid() {
		return (mcc > 0 && mnc >= 0);
	}

	public final JSONObject toJson() {
		JSONObject operatorInfo = new JSONObject();
		try {

			operatorInfo.put("type", source.code);
			operatorInfo.put("mcc", mcc);
			operatorInfo.put("mnc", mnc);
			if (mcc > 0 && mnc >= 0) {
				operatorCode = "" + mcc + mnc;
			}
			operatorInfo.put("op", operatorCode);
			operatorInfo.put("opName", operatorName);
			operatorInfo.put("cc", countryCode);

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
		return operatorInfo;
	}

	@Override
	public int hashCode() {
		int hash = operatorCode.hashCode() + 2;
		hash = hash * 3 + operatorName.hashCode();
		hash = hash * 5 + countryCode.hashCode();
		hash = hash * 7 + source.hashCode();
		return hash;
	}
}
