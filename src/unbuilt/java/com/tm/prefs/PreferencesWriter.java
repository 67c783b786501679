/*
 * Batches SharedPreferences changes on one Editor taken from AppPrefs at construction; the put and
 * remove methods only stage values, and nothing is committed until apply() is called.
 */
package com.tm.prefs;

import android.content.SharedPreferences;

import com.tm.config.CoreMediator;

public final class PreferencesWriter {
    SharedPreferences.Editor editor;
    private android.content.SharedPreferences prefs;

    public PreferencesWriter() {
        prefs = AppPrefs.getPrefs();
        editor = prefs.edit();
    }

    /**
     * Commits the staged changes with Editor.apply(), which updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public final void apply() {
        editor.apply();
    }

    /**
     * A null or empty key is ignored here without a report, unlike the put methods.
     */
    public final void remove(String key) {
        if (key != null && key.length() > 0)
            editor.remove(key);
    }

    public final void putInt(String key, int value) {
        if (key != null && key.length() > 0)
            editor.putInt(key, value);
        else
            reportInvalidEntry(key, value);
    }

    public final void putLong(String key, long value) {
        if (key != null && key.length() > 0)
            editor.putLong(key, value);
        else
            reportInvalidEntry(key, value);
    }

    /**
     * Reports, but does not throw, a NullPointerException naming the key, value and editor, so an
     * invalid key never stops the caller.
     */
    final void reportInvalidEntry(String key, Object value) {
        CoreMediator.reportException(
                new NullPointerException(
                        "key or value have to be referenced" 
                                + " - key: " + key
                                + " value: " + value
                                + " editor: " + editor));
    }

    public final void putString(String key, String value) {
        if (key != null && key.length() > 0)
            editor.putString(key, value);
        else
            reportInvalidEntry(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        if (key != null && key.length() > 0)
            editor.putBoolean(key, value);
        else
            reportInvalidEntry(key, value);
    }

}
