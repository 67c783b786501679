/*
 * Provides static helpers over a single lazily opened SharedPreferences file shared by all
 * subclasses. Each put* call opens its own PreferencesWriter and applies it, so callers that need
 * several keys changed together build a PreferencesWriter themselves. The Base64 pair stores
 * strings in encoded form and decodes them on read.
 */
package com.tm.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;

public abstract class PrefsStore {

    private static SharedPreferences prefs;

    /**
     * On first use, the file name is read from the core config key core.localprefs.name, falling
     * back to ro_core_prefs, and the file is opened with MODE_PRIVATE. A file without
     * KEY_PREF_FILE_INIT_TS is stamped once with the current primary counter, which
     * getInitTimestamp later returns.
     */
    static SharedPreferences getPrefs() {
        if (prefs == null) {
            final String fileName = CoreMediator.getConfig().getString("core.localprefs.name", "ro_core_prefs");
            prefs = CoreMediator.instance.appContext.getSharedPreferences(fileName,
                                                                          Context.MODE_PRIVATE);
            // The nested getPrefs() call returns the field just assigned, so this acts as a null
            // check on it.
            if (getPrefs() != null && !prefs.contains(AppPrefs.KEY_PREF_FILE_INIT_TS)) {
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putLong(AppPrefs.KEY_PREF_FILE_INIT_TS, SystemInfo.getPrimaryCounter());
                edit.apply();
            }
        }
        return prefs;
    }

    public static String getString2(String key, String defaultString) {
        return getPrefs().getString(key, defaultString);
    }

    public static boolean getBoolean2(String key, boolean defaultBoolean) {
        return getPrefs().getBoolean(key, defaultBoolean);
    }

    public static long getInitTimestamp() {
        return getLong2(AppPrefs.KEY_PREF_FILE_INIT_TS, 0);
    }

    public static int getInt2(String key, int defaultInt) {
        return getPrefs().getInt(key, defaultInt);
    }

    public static long getLong2(String key, long defaultLong) {
        return getPrefs().getLong(key, defaultLong);
    }

    public static void putInt(String key, int ref) {
        PreferencesWriter writer = new PreferencesWriter();
        writer.putInt(key, ref);
        writer.apply();
    }

    public static void putLong(String key, long ref) {
        PreferencesWriter writer = new PreferencesWriter();
        writer.putLong(key, ref);
        writer.apply();
    }

    public static void putString(String key, String ref) {
        PreferencesWriter writer = new PreferencesWriter();
        writer.putString(key, ref);
        writer.apply();
    }

    public static void putBoolean(String key, boolean ref) {
        PreferencesWriter writer = new PreferencesWriter();
        writer.putBoolean(key, ref);
        writer.apply();
    }

    /**
     * If the stored text is not valid Base64, the IllegalArgumentException is reported and
     * nullValue is returned instead. The decoded bytes become a String in the platform default
     * charset.
     */
    public static String getDecodedString(String key, String nullValue) {
        String result = getString2(key, nullValue);
        String ret;
        try {
            ret = new String(Base64.decode(result.getBytes(), Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            ret = nullValue;

            CoreMediator.reportException(e);
        }

        return ret;
    }

    /**
     * Encodes the bytes of val as Base64 without line breaks. Any exception, such as one from a
     * null val, is reported and leaves the stored value unchanged.
     */
    public static void putEncodedString(String key, String val) {
        try {
            putString(key, Base64.encodeToString(val.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }
}
