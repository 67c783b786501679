/*
 * Holds one signal reading in a platform-neutral form, together with the network type, service
 * types, operator cell and time captured when the object was made. A reading built from the
 * platform SignalStrength picks its dBm by network type, using asu conversion, text scanning or
 * SignalParser. One built from a CellSignalStrength takes dBm and asu directly, and subclasses
 * fill in the rest. toLogString wraps time and network type around whatever appendTo writes, and
 * subclasses override appendTo with their own format.
 */
package com.tm.signal;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.device.monitor.OperatorInfo;
import com.tm.dualsim.ServiceTypeResolver;
import com.tm.network.NetworkTypes;

import java.util.HashSet;

// @formatter:off
public class SignalStrength2 {
	protected String radioName = "ROSignalStrength";
	/**
	 * These keep -1 unless a platform SignalStrength or a CDMA cell supplies values.
	 */
	int cdmaDbm = -1;
	int cdmaEcio = -1;
	int evdoDbm = -1;
	int evdoEcio = -1;
	int evdoSnr = -1;
	int asuLevel = 99;
	/**
	 * 99 marks an unknown value here and in asuLevel; isUnknown tests dbm against it.
	 */
	public int dbm = 99;
	String description = "";

	public HashSet<CellRecord.ServiceType> radioTypes;
	public int networkType;
	public long timestamp;
	public OperatorInfo cellInfo;

	public SignalStrength2() {
		// The set seeded with UNKNOWN is replaced at the end of the constructor by whatever
		// ServiceTypeResolver returns for the current operator cell, so hasRadioType reads that
		// result.
		this.radioTypes = new HashSet<CellRecord.ServiceType>();
		this.radioTypes.add(CellRecord.ServiceType.UNKNOWN);
		this.networkType = NetworkTypes.getNetworkType();
		this.timestamp = SystemInfo.getPrimaryCounter();
		this.cellInfo = NetworkUtil.getNetworkCell();
		this.radioTypes = ServiceTypeResolver.getServiceTypes(this.cellInfo);
	}



	public SignalStrength2(SignalStrength signalStrength) {
		this();

		if (signalStrength != null) {
			description = signalStrength.toString();
			asuLevel = signalStrength.getGsmSignalStrength();
			dbm = dbmForNetwork(signalStrength, networkType);

			cdmaDbm = signalStrength.getCdmaDbm();
			cdmaEcio = signalStrength.getCdmaEcio();
			evdoDbm = signalStrength.getEvdoDbm();
			evdoEcio = signalStrength.getEvdoEcio();
			evdoSnr = signalStrength.getEvdoSnr();
		}
	}

	/**
	 * Used by the per-radio subclasses; asu and dBm come straight from the cell object, and the
	 * CDMA fields keep -1 unless a subclass sets them.
	 */
	protected SignalStrength2(CellSignalStrength signalStrength) {
		this();

		if (signalStrength != null) {
			this.asuLevel = signalStrength.getAsuLevel();
			this.dbm = signalStrength.getDbm();
		}
	}

	/**
	 * Each code is written as the prefix of a log section; GSM and WCDMA share "sg".
	 */
	enum SignalTech {
		UNKNOWN("na"),
		GSM("sg"),
		WCDMA("sg"),
		LTE("LTEsig2"),
		CDMA("s1");

		String code = "";

		SignalTech(String code) {
			this.code = code;
		}
	}

	/**
	 * Maps asu to dBm as -113 + 2 * asu, so asu 20 gives -73 and asu 0 gives -113; 99 and -1 come
	 * back as 99.
	 */
	private static int asuToDbm(int asu) {
		// 99 means unknown
		return asu != 99 && asu != -1 ? (-113 + 2 * asu) : 99;
	}

	/**
	 * Picks the section format from the network type: asu for the GSM and WCDMA families, the full
	 * description for LTE-like types, and CDMA and EVDO dBm for everything else. An exception is
	 * reported and may leave a partly written section in the builder.
	 */
	void appendTo(StringBuilder strBuilder) {
		try {
			switch (NetworkTypes.NetworkType2.fromCode(this.networkType)) {
				case GSM:
				case GPRS:
				case EDGE:
					strBuilder.append(SignalTech.GSM.code);
					strBuilder.append("{");
					strBuilder.append(asuLevel);
					strBuilder.append("}");
					break;
				case UMTS:
				case HSDPA:
				case HSUPA:
				case HSPA:
				case HSPAP:
					strBuilder.append(SignalTech.WCDMA.code);
					strBuilder.append("{");
					strBuilder.append(asuLevel);
					strBuilder.append("}");
					break;
				case LTE:
				case LTE_CA:
				case IWLAN:
					strBuilder.append(SignalTech.LTE.code);
					strBuilder.append("{");
					strBuilder.append(description);
					strBuilder.append("}");
					break;
				default:
					strBuilder.append(SignalTech.CDMA.code);
					strBuilder.append("{");
					strBuilder.append(cdmaDbm);
					strBuilder.append("#");
					strBuilder.append(evdoDbm);
					strBuilder.append("}");
					break;
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * A null reading gives 99, as do the unknown, IDEN and EHRPD types.
	 */
	private static int dbmForNetwork(SignalStrength signalStrength, int networkType) {
		if (signalStrength == null)
			return 99;

		int result = 99;

		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = 99;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				try {
					// asu 99 converts to the 99 marker and asu 0 to -113; both fail the range test
					// below, as does any value of -1 or more, and send the code to scanning the
					// text form.
					int dbm = asuToDbm(signalStrength.getGsmSignalStrength());
					// out of range: fall back to scanning the raw signal string
					if (dbm >= -1 || dbm <= -113) {
						try {
							String signalString = signalStrength.toString();

							NetworkTypes.NetworkClass mainType = NetworkTypes.getNetworkClass(networkType);
							if (mainType == NetworkTypes.NetworkClass.CLASS_2G
									|| mainType == NetworkTypes.NetworkClass.CLASS_3G) {
								// The 2G and 3G classes accept the first token from -113 to -40,
								// and the 4G class accepts the first token from -120 to -40.
								dbm = parseDbmToken(signalString, -40, -113);
							} else if (mainType == NetworkTypes.NetworkClass.CLASS_4G) {
								dbm = parseDbmToken(signalString, -40, -120);
							} else {
								dbm = 99;
							}

							// A scanned value is kept only between -130 and -30; anything else
							// becomes 99. If the scan throws, the asu-derived value is kept
							// instead.
							if (dbm > -30 || dbm < -130) {
								dbm = 99;
							}
						} catch (Exception ex) {
							CoreMediator.reportException(ex);
						}
					}

					result = dbm;
				} catch (Exception ex) {
					CoreMediator.reportException(ex);
				}
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				try {
					result = signalStrength.getCdmaDbm();
				} catch (Exception ex) {
					CoreMediator.reportException(ex);
				}
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				try {
					result = signalStrength.getEvdoDbm();
				} catch (Exception ex) {
					CoreMediator.reportException(ex);
				}
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				try {
					result = SignalParser.parseSignal(
							signalStrength.toString());
				} catch (Exception ex) {
					CoreMediator.reportException(ex);
				}
				break;
			default:
				try {
					// Other types yield a dBm only when the platform reports a GSM reading;
					// otherwise the result stays 99.
					if (signalStrength.isGsm()) {
						result = asuToDbm(signalStrength.getGsmSignalStrength());
					}
				} catch (Exception ex) {
					CoreMediator.reportException(ex);
				}
				break;
		}

		return result;
	}

	/**
	 * Scans only when the text has more than 13 space-separated tokens, and returns the first
	 * integer token within [minValue, maxValue], or 99 if there is none. With -40 and -113,
	 * integer tokens running 99, -75, -60 give -75.
	 */
	private static int parseDbmToken(String signalString, int maxValue, int minValue) {
		int dbm = 99;

		String[] splitResult = signalString.split(" ");
		if (splitResult.length > 13) {
			for (String aSplitResult : splitResult) {
				try {
					int value = Integer.parseInt(aSplitResult);
					if (value <= maxValue && value >= minValue) {
						dbm = value;
						break;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return dbm;
	}

	public final boolean hasRadioType(CellRecord.ServiceType rt) {
		return this.radioTypes.contains(rt);
	}

	public final boolean isUnknown() {
		return dbm == 99;
	}

	/**
	 * Produces rosig{ts{time}nwt{type}section}, where section is whatever appendTo writes for this
	 * reading.
	 */
	public final String toLogString() {
		StringBuilder strBuilder = new StringBuilder(1024);
		strBuilder.append("rosig{");
		strBuilder.append("ts{");
		strBuilder.append(DateUtil.formatTimestamp(this.timestamp));
		strBuilder.append("}");
		strBuilder.append("nwt{");
		strBuilder.append(this.networkType);
		strBuilder.append("}");
		this.appendTo(strBuilder);
		strBuilder.append("}");
		return strBuilder.toString();
	}

	@Override
	public String toString() {
		return description;
	}
}
// @formatter:on
