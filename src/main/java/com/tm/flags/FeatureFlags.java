/*
 * Holds process-wide feature switches as public static, non-final fields. Each boolean or int
 * value sits next to a String key, such as "flag.calls", that names it. The fields start with
 * built-in defaults, and nothing in this class loads them; any code can assign them directly, and
 * the static is/has/get accessors just read the current values. The readBoolean helper turns an
 * integer entry of a JSONObject into a tri-state Boolean, so a caller can tell a missing or
 * malformed entry apart from an explicit 0 or 1.
 */
package com.tm.flags;

import org.json.JSONException;
import org.json.JSONObject;

/** Global Feature Flags */
public final class FeatureFlags {
	/**
	 * Each flag is a pair: a key string naming the setting and a value field carrying its default.
	 * Neither is final, so even the key can be reassigned at runtime.
	 */
	public static String conntestWifiKey = "flag.conntest.wifi";
	public static boolean conntestWifi = true;

	public static String conntestMobileKey = "flag.conntest.mobile";
	public static boolean conntestMobile = true;

	public static String conntestRoamKey = "flag.conntest.roam";
	public static boolean conntestRoam = false;

	public static String callsKey = "flag.calls";
	public static boolean calls = true;

	public static String locationWifiKey = "flag.location.wifi";
	public static boolean locationWifi = true;

	public static String locationCellKey = "flag.location.cell";
	public static boolean locationCell = true;

	public static String locationGpsKey = "flag.location.gps";
	public static boolean locationGps = true;

	/**
	 * Location request modes are ints rather than booleans, and 0 means no mode is requested,
	 * which is what the has...LocationMode accessors test. The speedtest mode is the only one
	 * given a non-zero default.
	 */
	public static String	speedtestLocationModeKey	= "mode.location.req.speedtest";
	public static int		speedtestLocationMode		= 3;

	public static String	conntestLocationModeKey		= "mode.location.req.conntest";
	/**
	 * With no initializer, Java's default of 0 applies, so hasConntestLocationMode() returns false
	 * until some code assigns a value. The same holds for the postcall, incall and fsLoss modes
	 * below.
	 */
	public static int		conntestLocationMode;

	public static String	postcallLocationModeKey		= "mode.location.req.postcall";
	public static int		postcallLocationMode;

	public static String	incallLocationModeKey		= "mode.location.req.incall";
	public static int		incallLocationMode;

	public static String	fsLossLocationModeKey		= "mode.location.req.fsloss";
	public static int		fsLossLocationMode;

	public static String displayGeneralKey = "flag.display.general";
	public static boolean displayGeneral = true;

	/**
	 * The key for the read-phone-state permission flag is declared here, while its value field
	 * readPhoneStatePermission sits further down, after extData.
	 */
	public static String readPhoneStatePermissionKey = "flag.permissions.required.read_phone_state";

	public static String wifiSsidKey = "flag.wifi.ssid";
	public static boolean wifiSsid = false;

	public static String wifiSsidStoreKey = "flag.wifi.ssid.store";
	public static boolean wifiSsidStore = false;

	public static String smsLogKey = "flag.sms.log";
	public static boolean smsLog = false;

	public static String feedbackAppKey = "flag.feedback.app";
	public static boolean feedbackApp = true;

	public static String journeyKey = "flag.journey";
	public static boolean journey = true;

	public static String journeyCellularMobilityKey = "flag.journey.cellular.mobility";
	public static boolean journeyCellularMobility = true;

	public static String wifiMobilityKey = "flag.wifi.mobility";
	public static boolean wifiMobility = true;

	public static String extendedCoreKey = "flag.extended.core";
	public static boolean extendedCore = false;

	public static String batteryTraceKey = "flag.batterytrace";
	public static boolean batteryTrace = true;

	public static String ratTraceKey = "flag.rattrace";
	public static boolean ratTrace = true;

	public static String tmsTraceKey = "flag.tmstrace";
	public static boolean tmsTrace = true;

	public static String extDataKey = "flag.ext.data";
	public static boolean extData = false;

	/**
	 * Value paired with readPhoneStatePermissionKey above; defaults to true.
	 */
	public static boolean readPhoneStatePermission = true;

	public static String readCallLogPermissionKey = "flag.permissions.required.read_call_log";
	public static boolean readCallLogPermission = false;

	public static String logServerKey = "flag.log.server";
	public static boolean logServer = false;

	public static String dataTotalWifiKey = "flag.data.total.wifi";
	public static boolean dataTotalWifi = true;

	public static String dataTotalMobileKey = "flag.data.total.mobile";
	public static boolean dataTotalMobile = true;

	public static String dataAppsWifiKey = "flag.data.apps.wifi";
	public static boolean dataAppsWifi = true;

	public static String dataAppsMobileKey = "flag.data.apps.mobile";
	public static boolean dataAppsMobile = true;

	public static String dataAppsCleanupKey = "flag.data.apps.cleanup";
	public static boolean dataAppsCleanup = false;

	public static String dataCellKey = "flag.data.cell";
	public static boolean dataCell = true;

	public static String dataLocationKey = "flag.data.location";
	public static boolean dataLocation = true;

	public static String appsUsageKey = "flag.apps.usage";
	public static boolean appsUsage = true;

	public static String appsInstalledKey = "flag.apps.installed";
	public static boolean appsInstalled = true;

	public static String appsBgTputKey = "flag.apps.bgtput";
	public static boolean appsBgTput = true;

	public static boolean isCalls() {
		return calls;
	}

	public static boolean isConntestWifi() {
		return conntestWifi;
	}

	public static boolean isConntestMobile() {
		return conntestMobile;
	}

	public static boolean isConntestRoam() {
		return conntestRoam;
	}

	public static boolean isLocationCell() {
		return locationCell;
	}

	public static boolean isLocationWifi() {
		return locationWifi;
	}

	public static boolean isLocationGps() {
		return locationGps;
	}

	/**
	 * True for any non-zero mode, negative values included; with the default of 3 this returns
	 * true.
	 */
	public static boolean hasSpeedtestLocationMode() {
		return speedtestLocationMode != 0;
	}

	public static int getSpeedtestLocationMode() {
		return speedtestLocationMode;
	}

	public static boolean hasConntestLocationMode() {
		return conntestLocationMode != 0;
	}

	public static int getConntestLocationMode() {
		return conntestLocationMode;
	}

	public static boolean hasPostcallLocationMode() {
		return postcallLocationMode != 0;
	}

	public static int getPostcallLocationMode() {
		return postcallLocationMode;
	}

	public static boolean hasIncallLocationMode() {
		return incallLocationMode != 0;
	}

	public static int getIncallLocationMode() {
		return incallLocationMode;
	}

	public static boolean hasFsLossLocationMode() {
		return fsLossLocationMode != 0;
	}

	public static int getFsLossLocationMode() {
		return fsLossLocationMode;
	}

	public static boolean isWifiSsid() {
		return wifiSsid;
	}

	public static boolean isWifiSsidStore() { return wifiSsidStore; }

	public static boolean isSmsLog() {
		return smsLog;
	}

	public static boolean isDisplayGeneral() {
		return displayGeneral;
	}

	public static boolean isJourney() {
		return journey;
	}

	public static boolean isJourneyCellularMobility() {
		return journeyCellularMobility;
	}

	public static boolean isWifiMobility() {
		return wifiMobility;
	}

	public static boolean isExtendedCore() {
		return extendedCore;
	}

	public static boolean isBatteryTrace() {
		return batteryTrace;
	}

	public static boolean isRatTrace() {
		return ratTrace;
	}

	public static boolean isTmsTrace() {
		return tmsTrace;
	}

	public static boolean isExtData() {
		return extData;
	}

	public static boolean isReadPhoneStatePermission() {
		return readPhoneStatePermission;
	}

	public static boolean isLogServer() {
		return logServer;
	}

	public static boolean isDataTotalWifi() {
		return dataTotalWifi;
	}

	public static boolean isDataTotalMobile() {
		return dataTotalMobile;
	}

	public static boolean isDataAppsWifi() {
		return dataAppsWifi;
	}

	public static boolean isDataAppsMobile() {
		return dataAppsMobile;
	}

	public static boolean isDataAppsCleanup() {
		return dataAppsCleanup;
	}

	public static boolean isDataCell() {
		return dataCell;
	}

	public static boolean isDataLocation() {
		return dataLocation;
	}

	public static boolean isAppsUsage() {
		return appsUsage;
	}

	public static boolean isAppsInstalled() {
		return appsInstalled;
	}

	public static boolean isAppsBgTput() {
		return appsBgTput;
	}

	/**
	 * Reads key as an int and maps it to a tri-state result: non-zero gives true, 0 gives false,
	 * and a missing key or a value org.json cannot convert to an int gives null instead of an
	 * exception. For example, {"flag.calls":2} yields true and {} yields null. The result is
	 * boxed, so callers must null-check it before unboxing. It uses no instance state, although it
	 * is declared as an instance method.
	 */
	public final Boolean readBoolean(JSONObject jso, String key) {
		Boolean result;
		try {
			// getInt also accepts numeric strings and truncates fractional numbers, so 0.5 becomes
			// 0 and reads as false.
			result = jso.getInt(key) != 0;
		} catch (JSONException e) {
			getClass().getName();

			// Null signals that the entry was absent or unreadable, so a caller can leave the
			// field's current default untouched.
			result = null;
		}
		return result;
	}
}
