/*
 * Keeps the core library's configuration as typed values on top of PropertyBag. A static table
 * maps each known key to a ValueType, which is worked out from a sample value by typeOf.
 * loadConfig walks a JSON object key by key. It copies "core.permissions" into static FeatureFlags
 * fields, hands "core.st.config" to the SpeedTestConfig, and reads every other registered key with
 * the JSON getter for its type before storing it through putValue. The getters read values back
 * through PropertyBag lookups, each with its own fallback, so a getter can be used whether or not
 * a config has been loaded.
 */
package com.tm.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.tm.db.ByteCodec;
import com.tm.db.PropertyBag;
import com.tm.flags.FeatureFlags;
import com.tm.settings.SpeedTestConfig;
import org.json.JSONObject;

public final class CoreConfig extends PropertyBag
{
    /**
     * Empty default arrays serve twice: as the String[] samples that register STRING_ARRAY keys,
     * and as the fallbacks the array getters return.
     */
    static final String[]   DEFAULT_MSG_TRANS_PKGS = { };
    private static final String[]   DEFAULT_WIFI_SSID_FILTER = { };
    private static final String[]   DEFAULT_RESET_PREFS_KEYS = { };
    private static final String[]   DEFAULT_RESET_PREFS_VALUES = { };
    private static final String[]   DEFAULT_RESET_PREFS_VALUE_TYPES = { };
    /**
     * This value is both the sample that registers "core.flag.proc" as BOOLEAN and the fallback
     * isProcFlag passes, so changing it changes both.
     */
    private static boolean procFlag = false;
    
    /**
     * Key to expected type. loadConfig rejects any key missing here, unless it is one of the two
     * special keys or starts with "header.".
     */
    private static final HashMap<String, ValueType> valueTypes = new HashMap<>();

    /**
     * Only the runtime class of each sample matters; the samples are not stored as defaults. For
     * example, 928 autoboxes to Integer and gives INT, 22L gives LONG, 15.0 gives DOUBLE and ""
     * gives STRING.
     */
    static
    {
        valueTypes.put("core.config.id", typeOf(0L));
        valueTypes.put("core.config.isproduction", typeOf(false));
        valueTypes.put("core.config.sdk.compat", typeOf(""));
        valueTypes.put("core.app.vcode", typeOf(928));
        valueTypes.put("core.app.ver", typeOf("5.1.1"));
        valueTypes.put("core.app.vname", typeOf("CoreLib"));
        valueTypes.put("core.lz.01", typeOf(""));
        valueTypes.put("core.lz.02", typeOf(""));
        valueTypes.put("core.lz.debug", typeOf(""));
        valueTypes.put("core.lz.rt01", typeOf(""));
        valueTypes.put("core.lz.rtic01", typeOf(""));
        valueTypes.put("core.tx.interval.wifi.hours", typeOf(22L));
        valueTypes.put("core.tx.interval.mobile.hours", typeOf(30L));
        valueTypes.put("core.tx.interval.store.hours", typeOf(36L));
        valueTypes.put("core.url.fbk.QoS", typeOf(""));
        valueTypes.put("core.url.fbk.App", typeOf(""));
        valueTypes.put("core.url.fbk.Incident", typeOf(""));
        valueTypes.put("core.url.fbk.SpeedOthers", typeOf(""));
        valueTypes.put("core.url.service.store", typeOf("/Services/StoreMessage/"));
        valueTypes.put("core.url.service.feedback", typeOf("/Services/Feedback/"));
        valueTypes.put("core.url.service.incident", typeOf(""));
        valueTypes.put("core.url.cfg", typeOf(""));
        valueTypes.put("core.location.cfg.speedtest", typeOf(""));
        valueTypes.put("core.location.cfg.coveragemap", typeOf("etc/heatmap_tm_v02.txt"));
        valueTypes.put("core.url.fmt", typeOf(""));
        valueTypes.put("core.db.name", typeOf("ro_core.db"));
        valueTypes.put("core.localprefs.name", typeOf("ro_core_prefs"));
        valueTypes.put("core.logprefs.name", typeOf("ro_core_logs"));
        valueTypes.put("core.flag.tmplus", typeOf(false));
        valueTypes.put("core.flag.optin.auto", typeOf(false));
        valueTypes.put("core.flag.key_y1", typeOf(false));
        valueTypes.put("core.flag.debugtrace", typeOf(false));
        valueTypes.put("core.flag.rt", typeOf(false));
        valueTypes.put("core.flag.rt.filter", typeOf(""));
        valueTypes.put("core.conntest.url", typeOf("https://www.google.com/favicon.ico"));
        valueTypes.put("core.locations.persistent", typeOf(true));
        // A plain int literal, so a loaded value is read with getInt; a value too large for an int
        // would need a long literal here instead.
        valueTypes.put("core.locations.max", typeOf(300));
        valueTypes.put("core.locations.wifi.scan", typeOf(true));
        valueTypes.put("core.locations.crit.acc.min", typeOf(1000));
        valueTypes.put("core.locations.crit.dur", typeOf(55000L));
        // The decimal literal registers DOUBLE, so a whole JSON number such as 15 is still read
        // through getDouble.
        valueTypes.put("core.locations.crit.dist", typeOf(15.0));
        // The L suffix registers LONG; without it 600000 would register as INT and be read with
        // getInt.
        valueTypes.put("core.locations.crit.dist.short", typeOf(600000L));
        valueTypes.put("core.locations.crit.acc", typeOf(2));

        valueTypes.put("core.locations.crit.force", typeOf(false));

        valueTypes.put("core.reset.apptraces", typeOf(true));
        valueTypes.put("core.reset.smsdata", typeOf(true));
        valueTypes.put("core.reset.voicedata", typeOf(true));
        valueTypes.put("core.reset.qostrace", typeOf(true));
        valueTypes.put("core.reset.connectionsetup", typeOf(true));
        valueTypes.put("core.reset.speedtesthistory", typeOf(true));
        valueTypes.put("core.reset.scheduledtasks", typeOf(true));
        valueTypes.put("core.reset.feedbacktickets", typeOf(true));
        valueTypes.put("core.reset.facetime", typeOf(true));
        valueTypes.put("core.reset.signalstrength", typeOf(true));
        valueTypes.put("core.reset.battery", typeOf(true));
        valueTypes.put("core.reset.rattrace", typeOf(true));
        // These three parallel arrays are combined by getResetPrefsList, which needs them to have
        // equal lengths.
        valueTypes.put("core.reset.prefs.keys", typeOf(DEFAULT_RESET_PREFS_KEYS));
        valueTypes.put("core.reset.prefs.values", typeOf(DEFAULT_RESET_PREFS_VALUES));
        valueTypes.put("core.reset.prefs.valuetypes", typeOf(DEFAULT_RESET_PREFS_VALUE_TYPES));
        valueTypes.put("core.msg.trans.pkgs", typeOf(DEFAULT_MSG_TRANS_PKGS));
        valueTypes.put("core.wifi.ssid.filter", typeOf(DEFAULT_WIFI_SSID_FILTER));
        valueTypes.put("core.wifi.ssid.mask", typeOf(""));
        valueTypes.put("core.wifi.cap", typeOf(false));

        // procFlag is autoboxed to Boolean here, so the key registers as BOOLEAN.
        valueTypes.put("core.flag.proc", typeOf(procFlag));
    }

    /**
     * Matches the exact runtime class, so a subclass or any other type falls back to STRING. The
     * value must not be null, because getClass is called on it.
     */
    private static ValueType typeOf(Object value)
    {
        final Class clazz = value.getClass();

        if (String.class == clazz)
            return ValueType.STRING;
        else if (Double.class == clazz)
            return ValueType.DOUBLE;
        else if (Integer.class == clazz)
            return ValueType.INT;
        else if (Long.class == clazz)
            return ValueType.LONG;
        else if (Boolean.class == clazz)
            return ValueType.BOOLEAN;
        else if (String[].class == clazz)
            return ValueType.STRING_ARRAY;
        else
            return ValueType.STRING;
    }

    /**
     * These static methods return fixed constants that do not depend on any loaded config.
     * getVersionCode and getAppVersion instead read "core.app.vcode" and "core.app.ver" and only
     * fall back to the same numbers.
     */
    public static int getBuildVersionCode()
    {
        return 928;
    }
    public static String getFullVersion()
    {
        return "5.1.1-20190516-095633_3ab57a";
    }
    public static String getVersionName()
    {
        return "5.1.1";
    }

    /**
     * Used only for its readBoolean helper; loadConfig writes the results into static FeatureFlags
     * fields, so a load is seen through every FeatureFlags reference.
     */
    final FeatureFlags permissions = new FeatureFlags();

    /**
     * The fallbacks in these one-line getters mostly match the registered samples, but
     * getIncidentServiceUrl passes "/Services/Incidents/" while its key was registered with an
     * empty string.
     */
    public final String getFormatUrl() { return getString("core.url.fmt", ""); }
    public final boolean isLocationsPersistent() { return getBoolean("core.locations.persistent", true); }
    public final int getLocationsMax()  { return getInt("core.locations.max", 300); }
    public final String getLzRtic01() { return getString("core.lz.rtic01", ""); }
    public final String getFeedbackIncidentUrl() { return getString("core.url.fbk.Incident", ""); }
    public final String getFeedbackServiceUrl() { return getString("core.url.service.feedback", "/Services/Feedback/"); }
    public final String getIncidentServiceUrl() { return getString("core.url.service.incident", "/Services/Incidents/"); }

    /**
     * Filled from the "core.st.config" object during loadConfig; it is final, so a load updates
     * this instance rather than replacing it.
     */
    public final SpeedTestConfig speedTest = new SpeedTestConfig();

    protected CoreConfig()
    {
    }

    /**
     * Returns false at once for a null or empty object. Otherwise it handles each key on its own,
     * so one bad key does not stop the rest from loading; the result stays true only if every key
     * was read and stored.
     */
    @SuppressWarnings("incomplete-switch")
    protected final boolean loadConfig(JSONObject jObj)
    {
        if (jObj == null || jObj.length() == 0)
            return false;

        boolean result = true;
        // JSONObject does not promise key order; each key is handled independently, so the order
        // does not change what gets stored.
        Iterator<String> itr = jObj.keys();

        while (itr.hasNext())
        {
            final String currentKey = itr.next();

            try
            {
                // The two nested objects are matched before the type table, because neither key is
                // registered in valueTypes.
                if (currentKey.equals("core.permissions"))
                {
                    JSONObject permissionsJs = jObj.getJSONObject(currentKey);
                    FeatureFlags flags = permissions;

                    // copy every permission setting present in the config into the static flags;
                    // a failure here keeps the settings read so far and does not fail the load
                    if (permissionsJs != null)
                    {
                        try
                        {
                            // This continue moves to the next top-level key, so an empty
                            // permissions object leaves every flag as it was and does not fail the
                            // load.
                            if (permissionsJs.length() <= 0)
                                continue;

                            if (permissionsJs.has(FeatureFlags.conntestWifiKey))
                                FeatureFlags.conntestWifi = flags.readBoolean(permissionsJs, FeatureFlags.conntestWifiKey);
                            if (permissionsJs.has(FeatureFlags.conntestMobileKey))
                                FeatureFlags.conntestMobile = flags.readBoolean(permissionsJs, FeatureFlags.conntestMobileKey);
                            if (permissionsJs.has(FeatureFlags.conntestRoamKey))
                                FeatureFlags.conntestRoam = flags.readBoolean(permissionsJs, FeatureFlags.conntestRoamKey);
                            if (permissionsJs.has(FeatureFlags.callsKey))
                                FeatureFlags.calls = flags.readBoolean(permissionsJs, FeatureFlags.callsKey);
                            if (permissionsJs.has(FeatureFlags.locationWifiKey))
                                FeatureFlags.locationWifi = flags.readBoolean(permissionsJs, FeatureFlags.locationWifiKey);
                            if (permissionsJs.has(FeatureFlags.locationCellKey))
                                FeatureFlags.locationCell = flags.readBoolean(permissionsJs, FeatureFlags.locationCellKey);
                            if (permissionsJs.has(FeatureFlags.locationGpsKey))
                                FeatureFlags.locationGps = flags.readBoolean(permissionsJs, FeatureFlags.locationGpsKey);
                            // The location-mode entries are read as plain ints rather than through
                            // readBoolean, so the config must carry numbers for them.
                            if (permissionsJs.has(FeatureFlags.speedtestLocationModeKey))
                                FeatureFlags.speedtestLocationMode = permissionsJs.getInt(FeatureFlags.speedtestLocationModeKey);
                            if (permissionsJs.has(FeatureFlags.conntestLocationModeKey))
                                FeatureFlags.conntestLocationMode = permissionsJs.getInt(FeatureFlags.conntestLocationModeKey);
                            if (permissionsJs.has(FeatureFlags.postcallLocationModeKey))
                                FeatureFlags.postcallLocationMode = permissionsJs.getInt(FeatureFlags.postcallLocationModeKey);
                            if (permissionsJs.has(FeatureFlags.incallLocationModeKey))
                                FeatureFlags.incallLocationMode = permissionsJs.getInt(FeatureFlags.incallLocationModeKey);
                            if (permissionsJs.has(FeatureFlags.fsLossLocationModeKey))
                                FeatureFlags.fsLossLocationMode = permissionsJs.getInt(FeatureFlags.fsLossLocationModeKey);
                            if (permissionsJs.has(FeatureFlags.displayGeneralKey))
                                FeatureFlags.displayGeneral = flags.readBoolean(permissionsJs, FeatureFlags.displayGeneralKey);
                            if (permissionsJs.has(FeatureFlags.readPhoneStatePermissionKey))
                                FeatureFlags.readPhoneStatePermission = flags.readBoolean(permissionsJs, FeatureFlags.readPhoneStatePermissionKey);
                            if (permissionsJs.has(FeatureFlags.wifiSsidKey))
                                FeatureFlags.wifiSsid = flags.readBoolean(permissionsJs, FeatureFlags.wifiSsidKey);
                            if (permissionsJs.has(FeatureFlags.wifiSsidStoreKey))
                                FeatureFlags.wifiSsidStore = flags.readBoolean(permissionsJs, FeatureFlags.wifiSsidStoreKey);
                            if (permissionsJs.has(FeatureFlags.smsLogKey))
                                FeatureFlags.smsLog = flags.readBoolean(permissionsJs, FeatureFlags.smsLogKey);
                            if (permissionsJs.has(FeatureFlags.journeyKey))
                                FeatureFlags.journey = flags.readBoolean(permissionsJs, FeatureFlags.journeyKey);
                            if (permissionsJs.has(FeatureFlags.feedbackAppKey))
                                FeatureFlags.feedbackApp = flags.readBoolean(permissionsJs, FeatureFlags.feedbackAppKey);
                            if (permissionsJs.has(FeatureFlags.journeyCellularMobilityKey))
                                FeatureFlags.journeyCellularMobility = flags.readBoolean(permissionsJs, FeatureFlags.journeyCellularMobilityKey);
                            // The next five keys are also ints and go into the numbered
                            // permissionValue fields, not into fields named after their keys.
                            if (permissionsJs.has(FeatureFlags.wifiMobilityKey))
                                FeatureFlags.permissionValue21 = permissionsJs.getInt(FeatureFlags.wifiMobilityKey);
                            if (permissionsJs.has(FeatureFlags.extendedCoreKey))
                                FeatureFlags.permissionValue22 = permissionsJs.getInt(FeatureFlags.extendedCoreKey);
                            if (permissionsJs.has(FeatureFlags.batteryTraceKey))
                                FeatureFlags.permissionValue23 = permissionsJs.getInt(FeatureFlags.batteryTraceKey);
                            if (permissionsJs.has(FeatureFlags.ratTraceKey))
                                FeatureFlags.permissionValue24 = permissionsJs.getInt(FeatureFlags.ratTraceKey);
                            if (permissionsJs.has(FeatureFlags.tmsTraceKey))
                                FeatureFlags.permissionValue25 = permissionsJs.getInt(FeatureFlags.tmsTraceKey);
                            if (permissionsJs.has(FeatureFlags.readCallLogPermissionKey))
                                FeatureFlags.readCallLogPermission = flags.readBoolean(permissionsJs, FeatureFlags.readCallLogPermissionKey);
                            if (permissionsJs.has(FeatureFlags.logServerKey))
                                FeatureFlags.logServer = flags.readBoolean(permissionsJs, FeatureFlags.logServerKey);
                            if (permissionsJs.has(FeatureFlags.dataTotalWifiKey))
                                FeatureFlags.dataTotalWifi = flags.readBoolean(permissionsJs, FeatureFlags.dataTotalWifiKey);
                            if (permissionsJs.has(FeatureFlags.extDataKey))
                                FeatureFlags.extData = flags.readBoolean(permissionsJs, FeatureFlags.extDataKey);
                            if (permissionsJs.has(FeatureFlags.dataTotalMobileKey))
                                FeatureFlags.dataTotalMobile = flags.readBoolean(permissionsJs, FeatureFlags.dataTotalMobileKey);
                            if (permissionsJs.has(FeatureFlags.dataAppsWifiKey))
                                FeatureFlags.dataAppsWifi = flags.readBoolean(permissionsJs, FeatureFlags.dataAppsWifiKey);
                            if (permissionsJs.has(FeatureFlags.dataAppsMobileKey))
                                FeatureFlags.dataAppsMobile = flags.readBoolean(permissionsJs, FeatureFlags.dataAppsMobileKey);
                            if (permissionsJs.has(FeatureFlags.dataAppsCleanupKey))
                                FeatureFlags.dataAppsCleanup = flags.readBoolean(permissionsJs, FeatureFlags.dataAppsCleanupKey);
                            if (permissionsJs.has(FeatureFlags.dataCellKey))
                                FeatureFlags.dataCell = flags.readBoolean(permissionsJs, FeatureFlags.dataCellKey);
                            if (permissionsJs.has(FeatureFlags.dataLocationKey))
                                FeatureFlags.dataLocation = flags.readBoolean(permissionsJs, FeatureFlags.dataLocationKey);
                            if (permissionsJs.has(FeatureFlags.appsUsageKey))
                                FeatureFlags.appsUsage = flags.readBoolean(permissionsJs, FeatureFlags.appsUsageKey);
                            if (permissionsJs.has(FeatureFlags.appsInstalledKey))
                                FeatureFlags.appsInstalled = flags.readBoolean(permissionsJs, FeatureFlags.appsInstalledKey);
                            if (permissionsJs.has(FeatureFlags.appsBgTputKey))
                                FeatureFlags.appsBgTput = flags.readBoolean(permissionsJs, FeatureFlags.appsBgTputKey);
                        }
                        catch (Exception ex)
                        {
                            flags.getClass().getName();
                        }
                    }
                }
                else if (currentKey.equals("core.st.config"))
                {
                    // getJSONObject throws if the value is not an object; the outer catch then
                    // marks the load as failed and moves on.
                    JSONObject speedTestJs = jObj.getJSONObject(currentKey);
                    speedTest.fromJson(speedTestJs);
                }
                else if (valueTypes.containsKey(currentKey))
                {
                    final ValueType valueType = valueTypes.get(currentKey);

                    switch (valueType)
                    {
                        case BOOLEAN:
                            // Booleans are expected as numbers in the config: 1 or any other
                            // non-zero number stores true, and 0 stores false.
                            putValue(currentKey, jObj.getInt(currentKey) != 0);
                            break;

                        case DOUBLE:
                            putValue(currentKey, jObj.getDouble(currentKey));
                            break;

                        case INT:
                            putValue(currentKey, jObj.getInt(currentKey));
                            break;

                        case LONG:
                            putValue(currentKey, jObj.getLong(currentKey));
                            break;

                        case STRING:
                            putValue(currentKey, jObj.getString(currentKey));
                            break;

                        case STRING_ARRAY:
                        {
                            // A null from ByteCodec.getStringArray leaves any previously stored
                            // array in place and marks the load as failed.
                            final String[] array = ByteCodec.getStringArray(jObj, currentKey, null);
                            if (array != null)
                                putValue(currentKey, array);
                            else
                                result = false;
                        }
                        break;

                        // All six ValueType constants are handled above, so this branch is reached
                        // only if the enum gains a constant that has no case here.
                        default:
                            new StringBuilder("Found unknown data type in config: ").append(valueType.toString()).append(".");
                            result = false;
                            break;
                    }
                }
                else if (!currentKey.startsWith("header."))
                {
                    new StringBuilder("Found unknown key in config: ").append(currentKey).append(".");
                    result = false;
                }
            }
            catch (Exception ex)
            {
                result = false;
            }
        }

        return result;
    }

    public final String[] getWifiSsidFilter()
    {
        return getStringArray("core.wifi.ssid.filter", DEFAULT_WIFI_SSID_FILTER);
    }

    public final String getWifiSsidMask()
    {
        return getString("core.wifi.ssid.mask", "");
    }

    /**
     * Zips the three arrays into {key, value, type} triples. For example, keys {a,b}, values {1,2}
     * and types {int,int} give [{a,1,int},{b,2,int}]. If any array is empty or the lengths differ,
     * for instance three values for two keys, the result is an empty list rather than a partial
     * one.
     */
    public final List<String[]> getResetPrefsList()
    {
        String[] keys = getStringArray("core.reset.prefs.keys", DEFAULT_RESET_PREFS_KEYS);
        String[] values = getStringArray("core.reset.prefs.values", DEFAULT_RESET_PREFS_VALUES);
        // This local shadows the static valueTypes table inside this method.
        String[] valueTypes = getStringArray("core.reset.prefs.valuetypes", DEFAULT_RESET_PREFS_VALUE_TYPES);
        List<String[]> list = new ArrayList<>();

        if (keys.length > 0 && values.length > 0 && valueTypes.length > 0 && keys.length == values.length
                && keys.length == valueTypes.length)
        {
            for (int i = 0; i < keys.length; ++i)
                list.add(new String[] { keys[i], values[i], valueTypes[i] });
        }

        return list;
    }

    /**
     * Falls back to procFlag, which is false, when no "core.flag.proc" value has been stored.
     */
    public final boolean isProcFlag()
    {
        return getBoolean("core.flag.proc", procFlag);
    }

    public final String getDbName()
    {
        return getString("core.db.name", "ro_core.db");
    }

    public final String getAppName()
    {
        return getString("core.app.vname", "CoreLib");
    }

    public final String getAppVersion()
    {
        return getString("core.app.ver", "5.1.1");
    }

    /**
     * Unlike the static getBuildVersionCode, this reflects a loaded "core.app.vcode" value when
     * one exists.
     */
    public final int getVersionCode()
    {
        return getInt("core.app.vcode", 928);
    }

    public final String getConntestUrl()
    {
        return getString("core.conntest.url", "https://www.google.com/favicon.ico");
    }

    public final String getLz01()
    {
        return getString("core.lz.01", "");
    }

    public final String getLz02()
    {
        return getString("core.lz.02", "");
    }

    public final String getLzRt01()
    {
        return getString("core.lz.rt01", "");
    }

    public final String getCfgUrl()
    {
        return getString("core.url.cfg", "");
    }


    /**
     * loadConfig chooses the JSON reader for each key by this type; typeOf is the only place that
     * assigns it.
     */
    enum ValueType { STRING, BOOLEAN, INT, LONG, DOUBLE, STRING_ARRAY }
}
