/*
 * Holds the library's core settings as a typed key-value store built on PropertyBag. It fills that
 * store from a JSON configuration and offers typed getters that fall back to their own literal
 * when a key was never stored. A static table maps each known key to a value kind, and loadConfig
 * uses that kind to choose how a JSON entry is read before storing it with putValue. Two keys are
 * handled differently: core.permissions goes to static FeatureFlags fields and core.st.config goes
 * to the speedTest object. Version data is also offered through static methods that return fixed
 * constants and never read the loaded configuration.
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
     * Empty by default. Unlike the other default arrays it has package access, so same-package
     * code can read it. It also serves as the sample value that registers core.msg.trans.pkgs as a
     * string array.
     */
    static final String[]   DEFAULT_MSG_TRANS_PKGS = { };
    private static final String[]   DEFAULT_WIFI_SSID_FILTER = { };
    private static final String[]   DEFAULT_RESET_PREFS_KEYS = { };
    private static final String[]   DEFAULT_RESET_PREFS_VALUES = { };
    private static final String[]   DEFAULT_RESET_PREFS_VALUE_TYPES = { };
    /**
     * Fallback for isProcFlag and the sample value that registers core.flag.proc as BOOLEAN;
     * nothing in this class assigns it, so it stays false.
     */
    private static boolean procFlag = false;
    
    /**
     * Maps known config keys to how loadConfig reads them. loadConfig rejects any key missing here
     * unless it starts with header. or is one of the two special object keys.
     */
    private static final HashMap<String, ValueType> valueTypes = new HashMap<>();

    /**
     * Each registration passes a sample value only so typeOf can derive its kind from the runtime
     * class. The sample is not stored, so a getter's default comes from its own literal and must
     * be changed there separately. For example, typeOf(22L) autoboxes to Long and gives LONG,
     * typeOf(15.0) gives DOUBLE, and typeOf(928) gives INT.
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
        valueTypes.put("core.locations.max", typeOf(300));
        valueTypes.put("core.locations.wifi.scan", typeOf(true));
        valueTypes.put("core.locations.crit.acc.min", typeOf(1000));
        valueTypes.put("core.locations.crit.dur", typeOf(55000L));
        valueTypes.put("core.locations.crit.dist", typeOf(15.0));
        valueTypes.put("core.locations.crit.dist.short", typeOf(600000L));
        valueTypes.put("core.locations.crit.acc", typeOf(2));

        // Stored as BOOLEAN, so loadConfig expects this key, like every flag, as a number where
        // any nonzero value means true.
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
        // The three reset-prefs arrays are parallel lists, read together and matched index by
        // index in getResetPrefsList.
        valueTypes.put("core.reset.prefs.keys", typeOf(DEFAULT_RESET_PREFS_KEYS));
        valueTypes.put("core.reset.prefs.values", typeOf(DEFAULT_RESET_PREFS_VALUES));
        valueTypes.put("core.reset.prefs.valuetypes", typeOf(DEFAULT_RESET_PREFS_VALUE_TYPES));
        valueTypes.put("core.msg.trans.pkgs", typeOf(DEFAULT_MSG_TRANS_PKGS));
        valueTypes.put("core.wifi.ssid.filter", typeOf(DEFAULT_WIFI_SSID_FILTER));
        valueTypes.put("core.wifi.ssid.mask", typeOf(""));
        valueTypes.put("core.wifi.cap", typeOf(false));

        // Registered from procFlag's value when this static block runs, which is false, so the
        // kind is BOOLEAN.
        valueTypes.put("core.flag.proc", typeOf(procFlag));
    }

    /**
     * Compares the exact runtime class rather than using instanceof. Any class not listed, such as
     * Float or Short, falls through to STRING, and loadConfig then reads that key with getString.
     * A null sample throws NullPointerException because getClass is called on it.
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
     * Fixed build number that ignores any loaded config; getVersionCode instead returns the
     * configured core.app.vcode and only falls back to this same number.
     */
    public static int getBuildVersionCode()
    {
        return 928;
    }
    /**
     * Returns a fixed string that begins with the same version as getVersionName, followed by a
     * further suffix; nothing loaded at runtime changes it.
     */
    public static String getFullVersion()
    {
        return "5.1.1-20190516-095633_3ab57a";
    }
    /**
     * Static constant; getAppVersion can differ from it once core.app.ver has been loaded.
     */
    public static String getVersionName()
    {
        return "5.1.1";
    }

    /**
     * Used only as the receiver of readPermission. The values read go into static FeatureFlags
     * fields, so they are shared by every CoreConfig instance.
     */
    final FeatureFlags permissions = new FeatureFlags();

    public final String getFormatUrl() { return getString("core.url.fmt", ""); }
    public final boolean isLocationsPersistent() { return getBoolean("core.locations.persistent", true); }
    public final int getLocationsMax()  { return getInt("core.locations.max", 300); }
    public final String getLzRtic01() { return getString("core.lz.rtic01", ""); }
    public final String getFeedbackIncidentUrl() { return getString("core.url.fbk.Incident", ""); }
    public final String getFeedbackServiceUrl() { return getString("core.url.service.feedback", "/Services/Feedback/"); }
    /**
     * The literal here is returned only when the key was not stored, not the empty sample
     * registered in the static table.
     */
    public final String getIncidentServiceUrl() { return getString("core.url.service.incident", "/Services/Incidents/"); }

    /**
     * Filled in place by loadConfig from the core.st.config object; its settings are not kept in
     * the property store.
     */
    public final SpeedTestConfig speedTest = new SpeedTestConfig();

    /**
     * Because the class is final, this protected constructor can only be called from code in
     * com.tm.config.
     */
    protected CoreConfig()
    {
    }

    /**
     * Walks every top-level key of jObj and stores what it recognises, returning true only if no
     * key was rejected or failed. Each key has its own try, so a bad entry sets the result to
     * false but later keys are still read. Nothing is cleared first, so values from an earlier
     * call stay unless the same key is loaded again.
     */
    @SuppressWarnings("incomplete-switch")
    protected final boolean loadConfig(JSONObject jObj)
    {
        // A null or empty object stores nothing and counts as a failed load.
        if (jObj == null || jObj.length() == 0)
            return false;

        // Starts true and is only ever lowered to false, never reset, so a single failing key
        // decides the result.
        boolean result = true;
        Iterator<String> itr = jObj.keys();

        while (itr.hasNext())
        {
            final String currentKey = itr.next();

            try
            {
                if (currentKey.equals("core.permissions"))
                {
                    // getJSONObject throws if the value is not a JSON object, and the outer catch
                    // turns that into a false result.
                    JSONObject permissionsJs = jObj.getJSONObject(currentKey);
                    FeatureFlags flags = permissions;

                    // copy every permission setting present in the config into the static flags;
                    // a failure here keeps the settings read so far and does not fail the load
                    if (permissionsJs != null)
                    {
                        try
                        {
                            // An empty permissions object ends handling of this key through
                            // continue, which moves straight to the next top-level key without
                            // marking the load failed.
                            if (permissionsJs.length() <= 0)
                                continue;

                            // Each permission is copied only when present, so keys absent from
                            // this config leave the earlier static value untouched. The checks run
                            // in the written order, so an exception keeps the ones already copied
                            // and skips the rest.
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_01))
                                FeatureFlags.permissionFlag01 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_01);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_02))
                                FeatureFlags.permissionFlag02 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_02);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_03))
                                FeatureFlags.permissionFlag03 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_03);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_04))
                                FeatureFlags.permissionFlag04 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_04);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_05))
                                FeatureFlags.permissionFlag05 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_05);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_06))
                                FeatureFlags.permissionFlag06 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_06);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_07))
                                FeatureFlags.permissionFlag07 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_07);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_08))
                                FeatureFlags.permissionFlag08 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_08);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_09))
                                FeatureFlags.permissionFlag09 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_09);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_10))
                                FeatureFlags.permissionFlag10 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_10);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_11))
                                FeatureFlags.permissionFlag11 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_11);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_12))
                                FeatureFlags.permissionFlag12 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_12);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_13))
                                FeatureFlags.permissionFlag13 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_13);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_14))
                                FeatureFlags.permissionFlag14 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_14);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_15))
                                FeatureFlags.permissionFlag15 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_15);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_16))
                                FeatureFlags.permissionFlag16 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_16);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_17))
                                FeatureFlags.permissionFlag17 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_17);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_19))
                                FeatureFlags.permissionFlag19 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_19);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_18))
                                FeatureFlags.permissionFlag18 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_18);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_20))
                                FeatureFlags.permissionFlag20 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_20);
                            // These keys hold integers and are read directly with getInt rather
                            // than through readPermission.
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_21))
                                FeatureFlags.permissionValue21 = permissionsJs.getInt(FeatureFlags.PERMISSION_KEY_21);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_22))
                                FeatureFlags.permissionValue22 = permissionsJs.getInt(FeatureFlags.PERMISSION_KEY_22);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_23))
                                FeatureFlags.permissionValue23 = permissionsJs.getInt(FeatureFlags.PERMISSION_KEY_23);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_24))
                                FeatureFlags.permissionValue24 = permissionsJs.getInt(FeatureFlags.PERMISSION_KEY_24);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_25))
                                FeatureFlags.permissionValue25 = permissionsJs.getInt(FeatureFlags.PERMISSION_KEY_25);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_27))
                                FeatureFlags.permissionFlag27 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_27);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_28))
                                FeatureFlags.permissionFlag28 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_28);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_29))
                                FeatureFlags.permissionFlag29 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_29);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_26))
                                FeatureFlags.permissionFlag26 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_26);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_30))
                                FeatureFlags.permissionFlag30 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_30);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_31))
                                FeatureFlags.permissionFlag31 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_31);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_32))
                                FeatureFlags.permissionFlag32 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_32);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_33))
                                FeatureFlags.permissionFlag33 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_33);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_34))
                                FeatureFlags.permissionFlag34 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_34);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_35))
                                FeatureFlags.permissionFlag35 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_35);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_36))
                                FeatureFlags.permissionFlag36 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_36);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_37))
                                FeatureFlags.permissionFlag37 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_37);
                            if (permissionsJs.has(FeatureFlags.PERMISSION_KEY_38))
                                FeatureFlags.permissionFlag38 = flags.readPermission(permissionsJs, FeatureFlags.PERMISSION_KEY_38);
                        }
                        catch (Exception ex)
                        {
                            flags.getClass().getName();
                        }
                    }
                }
                else if (currentKey.equals("core.st.config"))
                {
                    // The whole nested object is handed to SpeedTestConfig.fromJson. Only an
                    // exception from that call or from getJSONObject marks the load failed here.
                    JSONObject speedTestJs = jObj.getJSONObject(currentKey);
                    speedTest.fromJson(speedTestJs);
                }
                else if (valueTypes.containsKey(currentKey))
                {
                    // The kind comes from the static table, not from the JSON value. A value of
                    // another JSON type is either converted by the org.json getter or raises an
                    // exception that marks the load failed.
                    final ValueType valueType = valueTypes.get(currentKey);

                    switch (valueType)
                    {
                        case BOOLEAN:
                            // Flags are expected as numbers: 1 stores true and 0 stores false, and
                            // any other nonzero value, such as 5, also stores true. A value getInt
                            // cannot convert throws, and the outer catch lowers the result.
                            putValue(currentKey, jObj.getInt(currentKey) != 0);
                            break;

                        case DOUBLE:
                            putValue(currentKey, jObj.getDouble(currentKey));
                            break;

                        case INT:
                            // A fractional number is cut to its integer part by getInt, so 2.7 is
                            // stored as 2.
                            putValue(currentKey, jObj.getInt(currentKey));
                            break;

                        case LONG:
                            // Interval and duration keys such as core.locations.crit.dur are
                            // stored as Long values because their registered samples were long
                            // literals.
                            putValue(currentKey, jObj.getLong(currentKey));
                            break;

                        case STRING:
                            // Keys whose sample class typeOf did not recognise also end up here.
                            putValue(currentKey, jObj.getString(currentKey));
                            break;

                        case STRING_ARRAY:
                        {
                            // A null return, the fallback passed here, means the array could not
                            // be read. The previous value then stays and the load is marked
                            // failed.
                            final String[] array = ByteCodec.getStringArray(jObj, currentKey, null);
                            if (array != null)
                                putValue(currentKey, array);
                            else
                                result = false;
                        }
                        break;

                        // Reached by any ValueType constant that has no case above; such a key is
                        // not stored and the load is marked failed.
                        default:
                            new StringBuilder("Found unknown data type in config: ").append(valueType.toString()).append(".");
                            result = false;
                            break;
                    }
                }
                else if (!currentKey.startsWith("header."))
                {
                    // Keys starting with header. are skipped without affecting the result. Any
                    // other unregistered key, for example core.unknown, is not stored and makes
                    // the load return false.
                    new StringBuilder("Found unknown key in config: ").append(currentKey).append(".");
                    result = false;
                }
            }
            catch (Exception ex)
            {
                // A parse error for this key, including a failed conversion in the typed getters
                // above, is absorbed after lowering the result, and the loop continues with the
                // next key.
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the loaded core.wifi.ssid.filter array, or the shared empty default when none was
     * stored.
     */
    public final String[] getWifiSsidFilter()
    {
        return getStringArray("core.wifi.ssid.filter", DEFAULT_WIFI_SSID_FILTER);
    }

    public final String getWifiSsidMask()
    {
        return getString("core.wifi.ssid.mask", "");
    }

    /**
     * Zips the three parallel reset-prefs arrays into triples of key, value and value type, one
     * per index. Triples are built only when all three arrays are non-empty and of equal length.
     * Lengths 2, 2 and 2 give two triples, while lengths 2, 1 and 2, or any empty array, give an
     * empty list rather than null.
     */
    public final List<String[]> getResetPrefsList()
    {
        String[] keys = getStringArray("core.reset.prefs.keys", DEFAULT_RESET_PREFS_KEYS);
        String[] values = getStringArray("core.reset.prefs.values", DEFAULT_RESET_PREFS_VALUES);
        // This local hides the static valueTypes map for the rest of the method.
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
     * Returns the loaded flag, falling back to procFlag, which is false.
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
     * Unlike the static getBuildVersionCode, this returns a loaded core.app.vcode and only falls
     * back to the same number.
     */
    public final int getVersionCode()
    {
        return getInt("core.app.vcode", 928);
    }

    /**
     * The literal is used only when no core.conntest.url was stored.
     */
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
     * These are the six kinds typeOf can return and loadConfig switches over. A new constant needs
     * a branch in typeOf to be produced at all, and a case in loadConfig, or its keys are rejected
     * by the default case.
     */
    enum ValueType { STRING, BOOLEAN, INT, LONG, DOUBLE, STRING_ARRAY }
}
