package com.tm.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * <h2>General network information based on the network type retrieved from the
 * current connection (TelephonyManager, NetworkInfo)</h2>
 * <ul style="margin-top:0px;width:678px;">
 * <li><strong>NetworkType</strong>
 * <ul>
 * <li>Contains the network types reported by {@link TelephonyManager},
 * extended with Wifi</li>
 * </ul>
 * </li>
 * <li><strong>NetworkClass</strong>
 * <ul>
 * <li>Groups NetworkType items by generation</li>
 * </ul>
 * </li>
 * <li><strong>NetworkTypeInfo</strong>
 * <ul>
 * <li>Class which contains and organizes information about a single
 * {@link NetworkType2}</li>
 * <li>This class is used to provide all information (name, generation, id)
 * about all available {@link NetworkType2}s</li>
 * </ul>
 * </li>
 * </ul>
 * 
 */

public final class NetworkTypes {

	/**
	 * Built lazily by getTypeMap and stays null until the first lookup.
	 */
	private static HashMap<NetworkType2, NetworkTypeInfo> typeMap;

	/**
	 * Current network id
	 * 
	 * @return network type id
	 */
	public static int getNetworkType() {
		// The telephony-reported type wins. The active mobile connection's subtype is used only
		// when that type is 0. Any exception is reported and gives 0.
		try {
			int code = getCellNetworkType();
			if (code == 0) {
				code = getMobileSubtype();
			}
			return code;
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return 0;
	}

	/**
	 * name of a specific network type ID
	 * 
	 * @param id
	 *            network type as int
	 * @return the name of the network type
	 */
	public static String getNetworkTypeName(int id) {

		try {
			// Codes with no case in fromCode become UNKNOWN, so they also get the label "UNKNOWN".
			return getNetworkTypeName(NetworkType2.fromCode(id));
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}

	/**
	 * name of a specific network type ID
	 * 
	 * @param networkType
	 *            as {@link NetworkType2}
	 * @return the name of the network type
	 */
	public static String getNetworkTypeName(NetworkType2 networkType) {
		Map<NetworkType2, NetworkTypeInfo> map = getTypeMap();
		// A null type gives "UNKNOWN" instead of failing on map.get.
		if (map.containsKey(networkType)) {
			return map.get(networkType).label;
		}
		return "UNKNOWN";
	}

	public static int getCellNetworkType() {
		try {

			// A null proxy falls through to 0, the same value as an unknown type.
			TelephonyProxy telephony = PlatformRegistry.roaming();
			if (telephony != null) {
				return telephony.getNetworkType();
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return 0;
	}

	/**
	 * NetworkClass by network type
	 * 
	 * @param networkType network type id
	 * @return the {@link NetworkClass} of the type or unknown
	 */
	public static NetworkClass getNetworkClass(int networkType) {
		try {
			Map<NetworkType2, NetworkTypeInfo> map = getTypeMap();
			// For example, 13 maps to LTE and then CLASS_4G, 19 to LTE_CA and CLASS_4G, and -1 to
			// WIFI and CLASS_WIFI.
			NetworkType2 type2 = NetworkType2.fromCode(networkType);
			if (map.containsKey(type2)) {
				return map.get(type2).networkClass;
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return NetworkClass.UNKNOWN;
	}

	/**
	 * 
	 * @return subtype from NetworkInfo if type is mobile
	 */
	public static int getMobileSubtype() {
		try {
			NetworkInfo info = PlatformRegistry.connectivity().getActiveNetworkInfo();
			if (info != null) {
				// A non-mobile active connection, such as wifi, returns 0 here even when
				// connected.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					return info.getSubtype();
				}
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		return 0;
	}

	/**
	 * Network types as reported by {@link TelephonyManager}, extended
	 * with LTE_CA and Wifi
	 * 
	 *  
	 */
	public static enum NetworkType2 {
		/**
		 * Codes mirror the TelephonyManager constants, but fromCode matches on literal numbers, so
		 * both must agree. For example, LTE is 13 in each. LTE_CA and WIFI are not taken from
		 * TelephonyManager.
		 */
		UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN), GPRS(TelephonyManager.NETWORK_TYPE_GPRS), EDGE(
				TelephonyManager.NETWORK_TYPE_EDGE), UMTS(TelephonyManager.NETWORK_TYPE_UMTS), CDMA(
				TelephonyManager.NETWORK_TYPE_CDMA), EVDO_0(
				TelephonyManager.NETWORK_TYPE_EVDO_0), EVDO_A(
				TelephonyManager.NETWORK_TYPE_EVDO_A), RTT(
				TelephonyManager.NETWORK_TYPE_1xRTT), HSDPA(
				TelephonyManager.NETWORK_TYPE_HSDPA), HSUPA(
				TelephonyManager.NETWORK_TYPE_HSUPA), HSPA(
				TelephonyManager.NETWORK_TYPE_HSPA), IDEN(
				TelephonyManager.NETWORK_TYPE_IDEN), EVDO_B(
				TelephonyManager.NETWORK_TYPE_EVDO_B), LTE(
				TelephonyManager.NETWORK_TYPE_LTE), EHRPD(
				TelephonyManager.NETWORK_TYPE_EHRPD), HSPAP(
						TelephonyManager.NETWORK_TYPE_HSPAP), GSM(
								TelephonyManager.NETWORK_TYPE_GSM), TD_SCDMA(
								TelephonyManager.NETWORK_TYPE_TD_SCDMA), IWLAN(
								TelephonyManager.NETWORK_TYPE_IWLAN), LTE_CA(
								19),
		    /**
		     * -1 keeps WIFI apart from every nonnegative code handled in fromCode.
		     */
		    WIFI(-1);
		    public final int code;

		    NetworkType2(int code) {
		        this.code = code;
		    }
			/**
			 * A code with no case falls back to UNKNOWN rather than throwing. A new constant needs
			 * its own case here as well.
			 */
			public static NetworkType2 fromCode(int i) {
		        switch (i) {
		            case 0:
		                return UNKNOWN;
		            case 1:
		                return GPRS;
		            case 2:
		                return EDGE;
		            case 3:
		                return UMTS;
		            case 4:
		                return CDMA;
		            case 5:
		                return EVDO_0;
		            case 6:
		                return EVDO_A;
		            case 7:
		                return RTT;
		            case 8:
		                return HSDPA;
		            case 9:
		                return HSUPA;
		            case 10:
		                return HSPA;
		            case 11:
		                return IDEN;
		            case 12:
		                return EVDO_B;
		            case 13:
		                return LTE;
		            case 14:
		                return EHRPD;
		            case 15:
		                return HSPAP;
		            case 16:
		                return GSM;
		            case 17:
		                return TD_SCDMA;
		            case 18:
		                return IWLAN;
		            case 19:
		                return LTE_CA;
		            case -1:
		                return WIFI;
		            default:
		                return UNKNOWN;
		        }
		    }
		}
	
	/**
	 * contains all network classes
	 * 
	 *  
	 */
	public static enum NetworkClass {
		UNKNOWN, CLASS_2G, CLASS_3G, CLASS_4G, CLASS_WIFI
	}

	private static HashMap<NetworkType2, NetworkTypeInfo> getTypeMap() {
		if (null == typeMap) {
			initTypeMap();
		}
		return typeMap;
	}

	private synchronized static void initTypeMap() {
		// Every NetworkType2 constant gets an entry, so a lookup misses only for a null key.
		typeMap = new HashMap<NetworkType2, NetworkTypeInfo>(20);
		typeMap.put(NetworkType2.UNKNOWN, new NetworkTypeInfo(NetworkType2.UNKNOWN.code, "UNKNOWN", NetworkClass.UNKNOWN));
		typeMap.put(NetworkType2.GPRS, new NetworkTypeInfo(NetworkType2.GPRS.code, "GPRS", NetworkClass.CLASS_2G));
		typeMap.put(NetworkType2.EDGE, new NetworkTypeInfo(NetworkType2.EDGE.code, "EDGE", NetworkClass.CLASS_2G));
		typeMap.put(NetworkType2.UMTS, new NetworkTypeInfo(NetworkType2.UMTS.code, "UMTS", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.HSDPA, new NetworkTypeInfo(NetworkType2.HSDPA.code, "HSDPA", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.HSUPA, new NetworkTypeInfo(NetworkType2.HSUPA.code, "HSUPA", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.HSPA, new NetworkTypeInfo(NetworkType2.HSPA.code, "HSPA", NetworkClass.CLASS_3G));
		// The label "HSPA+" differs from the constant name HSPAP.
		typeMap.put(NetworkType2.HSPAP, new NetworkTypeInfo(NetworkType2.HSPAP.code, "HSPA+", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.IDEN, new NetworkTypeInfo(NetworkType2.IDEN.code, "IDEN", NetworkClass.CLASS_2G));
		typeMap.put(NetworkType2.CDMA, new NetworkTypeInfo(NetworkType2.CDMA.code, "CDMA", NetworkClass.CLASS_2G));
		typeMap.put(NetworkType2.EVDO_0, new NetworkTypeInfo(NetworkType2.EVDO_0.code, "CDMA - EvDo rev. 0", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.EVDO_A, new NetworkTypeInfo(NetworkType2.EVDO_A.code, "CDMA - EvDo rev. A", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.EVDO_B, new NetworkTypeInfo(NetworkType2.EVDO_B.code, "CDMA - EvDo rev. B", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.RTT, new NetworkTypeInfo(NetworkType2.RTT.code, "CDMA - 1xRTT", NetworkClass.CLASS_2G));
		typeMap.put(NetworkType2.EHRPD, new NetworkTypeInfo(NetworkType2.EHRPD.code, "EHRPD", NetworkClass.CLASS_3G));
		typeMap.put(NetworkType2.LTE, new NetworkTypeInfo(NetworkType2.LTE.code, "LTE", NetworkClass.CLASS_4G));
		typeMap.put(NetworkType2.GSM, new NetworkTypeInfo(NetworkType2.GSM.code, "GSM", NetworkClass.CLASS_2G));
		typeMap.put(NetworkType2.TD_SCDMA, new NetworkTypeInfo(NetworkType2.TD_SCDMA.code, "TD_SCDMA", NetworkClass.CLASS_3G));
		// IWLAN is grouped with the 4G class, not with WIFI.
		typeMap.put(NetworkType2.IWLAN, new NetworkTypeInfo(NetworkType2.IWLAN.code, "IWLAN", NetworkClass.CLASS_4G));
		typeMap.put(NetworkType2.LTE_CA, new NetworkTypeInfo(NetworkType2.LTE_CA.code, "LTE_CA", NetworkClass.CLASS_4G));
		typeMap.put(NetworkType2.WIFI, new NetworkTypeInfo(NetworkType2.WIFI.code, "WIFI", NetworkClass.CLASS_WIFI));
	}

	/**
	 * Defines the scope of data we get
	 * 
	 *  
	 */
	public enum ConnectivityScope {
		/**
		 * Relates to mobile networks
		 */
		MOBILE,
		/**
		 * Relates to wifi network
		 */
		WIFI,
		/**
		 * Relates to all!
		 */
		ALL;
	}

	
}
