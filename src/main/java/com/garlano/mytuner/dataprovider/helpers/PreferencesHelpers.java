/*
 * Reads and writes typed values in the app's default SharedPreferences file, addressing each entry
 * by a string resource ID that is resolved to the actual key on every call. Setters stage the
 * change on an editor and call apply, so the new value is visible to later reads at once while the
 * disk write happens in the background. String-set entries are changed by copying the stored set,
 * adding or removing items and writing the copy back. A few named helpers fix the resource key for
 * the favorites timestamp, device token and push token.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import com.garlano.mytuner.dataprovider.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PreferencesHelpers {

    /**
     * Varargs let one call add several items, and they are added as a batch in one write.
     */
    public static void addStringToSet (Context context, int key, String... value) {
        changeStringSet(context, key, true, Arrays.asList(value));
    }

    /**
     * Example: if the stored set is {a, b}, removing b and x writes {a}, and adding a and c writes
     * {a, b, c}; a set ignores duplicates and missing items.
     */
    private static void changeStringSet (Context context, int key, boolean add, Collection<String> value) {
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> setting = new HashSet<>(getStringSet(context, key));

        if (add)
            setting.addAll(value);
        else
            setting.removeAll(value);

        // Same file that PreferenceManager.getDefaultSharedPreferences would open, so values set
        // elsewhere through that API are shared with these helpers.
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(context.getResources().getString(key), setting);
        editor.apply();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException rather
     * than returning the default; the same holds for the other getters.
     */
    public static boolean getBooleanSetting (Context context, int key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);

        return prefs.getBoolean(context.getResources().getString(key), defValue);
    }

    public static int getIntSetting (Context context, int key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);

        return prefs.getInt(context.getString(key), defValue);
    }

    public static long getLongSetting (Context context, int key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);

        return prefs.getLong(context.getResources().getString(key), defValue);
    }

    public static Set<String> getStringSet (Context context, int key) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);

        // A missing entry yields a new empty set rather than null.
        return prefs.getStringSet(context.getResources().getString(key), new HashSet<String>());
    }

    /**
     * A missing entry reads as an empty string.
     */
    public static String getStringSetting (Context context, int key) {
        return getStringSetting(context, key, "");
    }

    public static void setBooleanSetting (Context context, int key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(key), value);
        editor.apply();
    }

    public static void setIntSetting (Context context, int key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getResources().getString(key), value);
        editor.apply();
    }

    public static void setLongSetting (Context context, int key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(context.getResources().getString(key), value);
        editor.apply();
    }

    public static void setStringSetting (Context context, int key, String value) {

        // A null value leaves any stored string untouched instead of clearing it.
        if (value == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(key), value);
        editor.apply();
    }

    public static String getStringSetting (Context context, int key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);
        return prefs.getString(context.getResources().getString(key), defValue);
    }

    public static void removeStringFromSet (Context context, int key, String... value) {
        changeStringSet(context, key, false, Arrays.asList(value));
    }

    /**
     * Returns 0 when no timestamp has been saved yet.
     */
    public static long getFavoritesTimestamp(Context context){
        return getLongSetting(context,R.string.pref_key_other_favorites_timestamp,0L);
    }

    public static void setFavoritesTimestmap(Context context, long timestamp){
        setLongSetting(context,R.string.pref_key_other_favorites_timestamp, timestamp);
    }

    /**
     * Null or empty tokens are ignored, so a previously saved token survives.
     */
    public static void setDeviceToken(Context context, String deviceToken){
        if(deviceToken != null && !deviceToken.isEmpty()){
            setStringSetting(context, R.string.pref_key_other_device_token, deviceToken);
        }
    }

    public static String getDeviceToken(Context context){
        return getStringSetting(context, R.string.pref_key_other_device_token);
    }

    /**
     * Unlike the device token, an empty string is stored here; only null is skipped, by
     * setStringSetting.
     */
    public static void setPushToken(Context context, String pushToken){
        setStringSetting(context, R.string.pref_key_push_token, pushToken);
    }

    public static String getPushToken(Context context){
        return getStringSetting(context, R.string.pref_key_push_token);
    }
}
