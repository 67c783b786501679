/*
 * Reads connectivity, telephony and system settings through the PlatformRegistry proxies and
 * CoreMediator. Settings lookups pick the System, Secure or Global namespace by API level.
 * OperatorInfo records are built for the SIM and the network, and changes to the SIM operator are
 * persisted through AppPrefs. Most connection checks catch exceptions and answer false. The
 * gateway address comes from DHCP info and is returned as dotted text.
 */
package com.tm.device;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.ServiceState;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.db.ConnectionKey;
import com.tm.db.NetworkFeatures;
import com.tm.device.monitor.OperatorInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.ConnectivityProxy;
import com.tm.platform.services.TelephonyProxy;
import com.tm.platform.services.WifiProxy;
import com.tm.prefs.AppPrefs;

import java.util.HashSet;
import java.util.List;

public class NetworkUtil {

    /**
     * True only when the active network is connected Wi-Fi. Any exception, including a missing
     * connectivity proxy, gives false.
     */
    public static boolean isWifiConnected() {
        try {
            final NetworkInfo ni = PlatformRegistry.connectivity().getActiveNetworkInfo();

            return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI
                    && ni.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below API 17, rows from the current carriers table are added with version 2, then
     * preferred-APN rows are added with version 1. On every API level, an active mobile network
     * that has extra info adds a version 3 entry with an empty operator name. Duplicates collapse
     * according to ConnectionKey equality.
     */
    public static HashSet<ConnectionKey> getApnList(Context context) {

        final HashSet<ConnectionKey> apns = new HashSet<>();

        if (Build.VERSION.SDK_INT < 17) {

            final String sortOrder = null;
            final String selection = null;
            final String[] selectionArgs = null;
            final String[] projection = null;
            final Cursor cr2 = context.getContentResolver().query(
                    Uri.parse("content://telephony/carriers/current"), projection, selection,
                    selectionArgs, sortOrder);

            // A null cursor ends the loop at once, and the null check before close covers the same
            // case.
            while (cr2 != null && cr2.moveToNext()) {
                final ConnectionKey apn3 = new ConnectionKey();
                apn3.version = 2;
                for (int colIndex = 0; colIndex < cr2.getColumnCount(); colIndex++) {

                    final String colName = cr2.getColumnName(colIndex);

                    // The "apn" column fills networkType and "name" fills operatorName. All other
                    // columns are ignored.
                    if (colName != null && colName.equals("apn")) {
                        apn3.networkType = cr2.getString(colIndex);

                    } else if (colName != null && colName.equals("name")) {
                        apn3.operatorName = cr2.getString(colIndex);
                    }
                }
                apns.add(apn3);
            }

            if (cr2 != null) {
                cr2.close();
            }

            final Cursor cr = context.getContentResolver().query(
                    Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
            while (cr != null && cr.moveToNext()) {
                final ConnectionKey apn2 = new ConnectionKey();

                for (int colIndex = 0; colIndex < cr.getColumnCount(); colIndex++) {
                    final String colName = cr.getColumnName(colIndex);

                    if (colName != null && colName.equals("apn")) {
                        apn2.networkType = cr.getString(colIndex);

                    } else if (colName != null && colName.equals("name")) {
                        apn2.operatorName = cr.getString(colIndex);
                    }
                }
                // HashSet.add leaves an existing equal element in place. Removing first makes this
                // version 1 entry replace an equal one already added from the current list.
                apns.remove(apn2);
                apn2.version = 1;
                apns.add(apn2);
            }

            if (cr != null) {
                cr.close();
            }
        }

        final NetworkInfo ni = PlatformRegistry.connectivity().getActiveNetworkInfo();
        if (ni != null) {
            // Type 0 is the mobile connection type. Its extra info string is stored as
            // networkType.
            if (ni.getType() == 0 && ni.getExtraInfo() != null) {
                final ConnectionKey apn1 = new ConnectionKey();
                apn1.version = 3;
                apn1.networkType = ni.getExtraInfo();
                apn1.operatorName = "";
                apns.add(apn1);
            }
        }

        return apns;
    }

    public static StringBuilder getLogBuilder() {
        // Returns the builder held by CoreMediator, so callers share whatever that builder already
        // contains.
        return CoreMediator.instance.getMessageBuilder();
    }

    /**
     * Returns -1 when the setting is absent. Below API 17 it is read from System settings,
     * otherwise from Global settings.
     */
    public static int getPreferredNetworkMode() {
        final Context context = CoreMediator.instance.appContext;
        int mode;

        if (Build.VERSION.SDK_INT < 17) {
            mode = Settings.System.getInt(context.getContentResolver(),
                    "preferred_network_mode", -1);
        } else {
            mode = Settings.Global.getInt(context.getContentResolver(),
                    "preferred_network_mode", -1);
        }

        return mode;
    }

    /**
     * A missing setting yields UNKNOWN through its -1 default.
     */
    public static RoamingState getDataRoamingState() {
        final int defaultValue = RoamingState.UNKNOWN.value;
        int value;
        final Context context = CoreMediator.instance.appContext;

        if (Build.VERSION.SDK_INT < 17) {
            value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING, defaultValue);
        } else {
            value = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, defaultValue);
        }

        return RoamingState.fromValue(value);
    }

    public enum RoamingState {
        UNKNOWN(-1),
        DISABLED(0),
        ENABLED(1);

        public final int value;

        RoamingState(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0 or 1, not just -1, maps to UNKNOWN.
         */
        public static RoamingState fromValue(int value) {
            switch (value) {
                case -1:
                    return UNKNOWN;
                case 0:
                    return DISABLED;
                case 1:
                    return ENABLED;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Returns the raw setting value, or -1 when it is absent. Below API 17 the Global key name is
     * looked up in System settings.
     */
    public static int getAirplaneMode() {
        final Context context = CoreMediator.instance.appContext;
        int mode;

        if (Build.VERSION.SDK_INT < 17) {
            mode = Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, -1);
        } else {
            mode = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, -1);
        }

        return mode;
    }

    /**
     * With a null proxy the result carries only its SIM source and no operator data.
     */
    private static OperatorInfo createSimCell(TelephonyProxy roaming) {
        final OperatorInfo op = new OperatorInfo(OperatorInfo.OperatorSource.SIM);

        if (roaming != null) {
            op.setOperatorCode(roaming.getSimOperator()).setOperatorName(roaming.getSimOperatorName())
                    .setCountryCode(roaming.getSimCountryIso());
        }

        return op;
    }

    private static OperatorInfo createServiceStateCell() {
        // Also tagged with the SIM source, so resolveCell's fallback looks the same as a
        // SIM-derived record.
        final OperatorInfo op = new OperatorInfo(OperatorInfo.OperatorSource.SIM);
        final ServiceState state = CoreMediator.instance.getServiceState();

        if (state != null) {
            op.setOperatorCode(state.getOperatorNumeric()).setOperatorName(
                    state.getOperatorAlphaLong());
        }

        return op;
    }

    // SIM operator, falling back to the service state; stored when it changed
    public static OperatorInfo resolveCell(TelephonyProxy roaming) {

        // The stored value must be non-null, because equals is called on it.
        final OperatorInfo oldSimOperator = AppPrefs.getSimOperatorInfo();
        OperatorInfo newSimOperator = createSimCell(roaming);

        // An invalid SIM record is replaced by data from the current service state.
        if (!newSimOperator.isValid()) {
            newSimOperator = createServiceStateCell();
        }

        // Storage is written only on a change. Otherwise the stored instance itself is returned.
        if (!oldSimOperator.equals(newSimOperator)) {
            AppPrefs.setSimOperatorInfo(newSimOperator);
        } else {
            newSimOperator = oldSimOperator;
        }

        return newSimOperator;
    }

    public static OperatorInfo getSimCell() {
        final TelephonyProxy roaming = PlatformRegistry.roaming();
        return resolveCell(roaming);
    }

    /**
     * Network-source records get a code and name but no country code.
     */
    public static OperatorInfo createNetworkCell(TelephonyProxy roaming) {
        final OperatorInfo op = new OperatorInfo(OperatorInfo.OperatorSource.NETWORK);

        if (roaming != null) {
            op.setOperatorCode(roaming.getNetworkOperator()).setOperatorName(roaming.getNetworkOperatorName());
        }

        return op;
    }

    public static OperatorInfo getNetworkCell() {
        final TelephonyProxy roaming = PlatformRegistry.roaming();
        return createNetworkCell(roaming);
    }

    /**
     * @return true if the phone is connected to any WWAN network
     */
    public static boolean isConnectedToMobile() {
        // Requires the connected state, so a mobile network that is still connecting counts as
        // false.
        return isMobileNetwork(true);
    }

    public static boolean isNetworkConnected() {
        try {
            final NetworkInfo ni = PlatformRegistry.connectivity().getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception e) {
            // Exceptions are reported and treated as not connected.
            CoreMediator.reportException(e);
        }
        return false;
    }

    // true for a connected Wi-Fi outside roaming, or for another connection whose cell is
    // not ignored, outside roaming and power save mode
    public static boolean isNetworkUnusable() {
        try {
            final NetworkInfo ni = PlatformRegistry.connectivity().getActiveNetworkInfo();
            boolean isRoaming = false;

            // The roaming flag comes from the worker's monitor, and stays false when there is no
            // worker or monitor.
            if (CoreMediator.getWorker() != null) {
                final TraceManager worker = CoreMediator.getWorker();
                isRoaming = worker.roamingMonitor != null && worker.roamingMonitor.isRoaming();
            }

            // Once a network measurement has started, roaming is ignored for the rest of the
            // check.
            if (isRoaming) {
                if (CoreMediator.instance.networkMeasurement.hasNetworkMeasurementStarted()) {
                    isRoaming = false;
                }
            }

            final boolean isPowerSaveMode = NetworkFeatures.isPowerSaveMode();

            // Without a connected active network the answer is false, before the network type is
            // examined.
            if (ni == null || !ni.isConnected()) {
                return false;
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI && !isRoaming) {
                return true;
            }
            // Non-Wi-Fi connections need a telephony proxy, and without one the result is false.
            final TelephonyProxy roaming = PlatformRegistry.roaming();
            if (roaming != null) {
                return !isCellIgnored(roaming) && !isRoaming
                        && !isPowerSaveMode;
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return false;
    }

    public static boolean isCurrentCellIgnored() {
        final TelephonyProxy roaming = PlatformRegistry.roaming();

        return isCellIgnored(roaming);
    }

    public static boolean isCellIgnored(TelephonyProxy roaming) {
        // The decision is delegated to the throughput counter, which receives the proxy even when
        // it is null.
        return CoreMediator.instance.throughputCounter.isIgnored(roaming);
    }

    /**
     * @param checkConnectedState - if true only reports true when the connection to the mobile network is established, if
     *                            false, reports true for an active mobile network whatever its state
     * @return true if a mobile network is available/connected
     */
    public static boolean isMobileNetwork(boolean checkConnectedState) {
        try {
            final NetworkInfo ni = PlatformRegistry.connectivity().getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }

            if (checkConnectedState && !ni.isConnected()) {
                return false;
            }

            // The mobile type and its MMS, SUPL, DUN and HIPRI variants count as mobile. Wi-Fi,
            // WiMAX and every other type do not.
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return true;
                case ConnectivityManager.TYPE_WIFI:
                    return false;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return true;
                case ConnectivityManager.TYPE_WIMAX:
                    return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static int getRadioState() {
        int radioState;

        if (PlatformRegistry.getSdkVersion() >= 26) {
            // From API 26 this returns 1 or 0 from the data-enabled flag. Earlier levels return
            // the connectivity proxy's mobile data state value as it stands.
            radioState = PlatformRegistry.roaming().isDataEnabled() ? 1 : 0;
        } else {
            radioState = PlatformRegistry.connectivity().getMobileDataState();
        }

        return radioState;
    }

    // first registered cell, or null
    public static CellInfo getRegisteredCellInfo() {
        // Below API 17, or without a proxy or cell list, the result is null. Otherwise the first
        // registered cell in list order is returned.
        if (Build.VERSION.SDK_INT >= 17) {
            final TelephonyProxy roaming = PlatformRegistry.roaming();
            if (roaming != null) {
                final List<CellInfo> all = roaming.getAllCellInfo();
                if (all != null) {
                    for (final CellInfo info : all) {
                        if (info.isRegistered()) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static NetworkCapabilities getNetworkCapabilities() {
        // Below API 23 this returns null, and it also returns null when there is no active
        // network.
        if (PlatformRegistry.getSdkVersion() < 23) {
            return null;
        }

        final ConnectivityProxy connectivity = PlatformRegistry.connectivity();
        final Network activeNetwork = PlatformRegistry.connectivity().getActiveNetwork();

        return activeNetwork != null ? connectivity.getNetworkCapabilities(activeNetwork) : null;
    }

    public static String getGatewayAddress() {
        final WifiProxy wifiProxy = PlatformRegistry.telephony();
        final StringBuilder ipAddress = new StringBuilder();

        if (wifiProxy != null) {
            final DhcpInfo dhcp = wifiProxy.getDhcpInfo();
            if (dhcp != null) {
                final int w = dhcp.gateway;
                ipAddress.append(w & 0xff);
                ipAddress.append(".");
                ipAddress.append((w >> 8) & 0xff);
                ipAddress.append(".");
                ipAddress.append((w >> 16) & 0xff);
                ipAddress.append(".");
                ipAddress.append((w >> 24) & 0xff);
            }
        }

        // Returns an empty string when there is no Wi-Fi proxy or no DHCP info.
        return ipAddress.toString();
    }
}
