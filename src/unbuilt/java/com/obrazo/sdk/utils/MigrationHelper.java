/*
 * Copies a client key from an older SQLite database into the default shared preferences when they
 * hold no non-empty key yet. The database is opened read-only and queried only when its user
 * version is above zero and below targetVersion. Any failure is logged and leaves the preferences
 * as they were.
 */
package com.obrazo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import java.io.File;

public class MigrationHelper {
    public void migrateClientKey(Context context, String databaseName, int targetVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String clientKey = null;
        
        // A present, non-empty key ends the migration; a stored null or empty value lets it try
        // the database again.
        if (prefs.contains("mobileClientKey")) {
            clientKey = prefs.getString("mobileClientKey", null);
            if (clientKey != null && !clientKey.isEmpty()) {
                return;
            }
        }
        
        File dbFile = context.getDatabasePath(databaseName);
        // No database file means nothing to migrate, so it returns without opening or creating
        // one.
        if (!dbFile.exists()) {
            return;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

            int currentDbVersion = db.getVersion();

            // With targetVersion 5, versions 1 to 4 are migrated, while version 0 and versions 5
            // and above are skipped.
            if (currentDbVersion > 0 && currentDbVersion < targetVersion) {
                String sql = "SELECT clientKey FROM preferences LIMIT 1";
                cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("clientKey");
                    // getColumnIndex returns -1 when the column is missing, so no read is
                    // attempted.
                    if (columnIndex != -1) {
                        clientKey = cursor.getString(columnIndex);

                        if (clientKey != null && !clientKey.isEmpty()) {
                            // apply writes to disk asynchronously, but the in-memory preferences
                            // hold the key at once.
                            prefs.edit().putString("mobileClientKey", clientKey).apply();
                        }
                    }
                }
            }
        } catch (Exception e) {
            TimberUtils.logError(e, "Error during clientKey backup");
        } finally {
            // Closing in finally releases the cursor and the database even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
