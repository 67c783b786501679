/*
 * Holds the shared preferences that ApiLogger reads its count from, and saves a count under
 * KEY_LOG_COUNT through PreferencesWriter.
 */
package com.tm.telemetry.apilog;

import android.content.SharedPreferences;

import com.tm.prefs.PreferencesWriter;

final class LogPrefs {

    static SharedPreferences preferences;

    static void saveLogCount(int logCount) {
        PreferencesWriter writer = new PreferencesWriter();
        writer.putInt("KEY_LOG_COUNT", logCount);
        writer.apply();
    }
}
