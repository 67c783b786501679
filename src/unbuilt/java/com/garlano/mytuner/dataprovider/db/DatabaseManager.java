/*
 * Keeps the app's bundled SQLite database usable and opens greenDAO sessions on it.
 * initializeDatabase2 runs shouldCopyDb, which opens the file on disk and checks its version
 * setting, its server timestamp, its required tables and a sample geolocation query. Any failure
 * code leads to copyDatabase, which copies the asset to a temporary file and checks its byte
 * count. It then carries over rows of two user tables from the old file and renames the temporary
 * file over the live path. createSession later opens the live file through DatabaseOpenHelper with
 * write-ahead logging, and testCorruptDB truncates the file so the recovery path can be exercised.
 */
package com.garlano.mytuner.dataprovider.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import timber.log.Timber;

/**
 * Holds no state of its own: each method works from a Context, a raw path or a handle passed in,
 * and every handle it opens is closed before returning, except the one behind the session
 * createSession returns.
 */
public class DatabaseManager {

    private static final String TAG = "DatabaseManager";

    /**
     * Used both as the asset name to copy from and as the file name under the app's database
     * directory; copyDatabase and corruptDB also derive sibling file names from it by text
     * replacement.
     */
    private static final String DATABASE_NAME = "ituner.sqlite";

    /**
     * These two tables are read from the old file before a replacement and written into the new
     * copy, so their rows survive a reinstall of the asset.
     */
    private static final String TABLE_USER_SELECTED_ENTITIES = "user_selected_entities";
    private static final String TABLE_PODCASTS = "podcasts";

    // If potentially invalid database is previously copied, return if a copy is needed or not
    private static ErrorCode shouldCopyDb(String rawDbPath) {
        // The checks run in a fixed order and the first failure is returned. The schema check
        // comes first because it and the timestamp check both read the settings table. Any
        // exception, such as the version query failing on a file without settings, maps to OTHER.
        File rawDbFile = new File(rawDbPath);

        if (!rawDbFile.exists()) {
            return ErrorCode.DB_MISSING;
        }

        // Declared outside the try so the finally block can close the handle even when a check
        // returns early.
        SQLiteDatabase db = null;

        try {
            db = openDatabase(rawDbPath);

            if (!isSchemaUpdated(db)) {
                return ErrorCode.WRONG_SCHEMA;
            }

            if (!isServerTimestampValid(db)) {
                return ErrorCode.SETTINGS_ERROR;
            }

            if (isTableBroken(db, "radio")) {
                return ErrorCode.TABLE_RADIO_MISSING;
            }

            if (isTableBroken(db, "radio")) {
                return ErrorCode.TABLE_RADIO_MISSING;
            }

            if (isTableBroken(db, "radios_cities")) {
                return ErrorCode.TABLE_RADIO_CITY_MISSING;
            }

            if (isTableBroken(db, "radios_genres")) {
                return ErrorCode.TABLE_RADIO_GENRES_MISSING;
            }

            if (isTableBroken(db, "country")) {
                return ErrorCode.TABLE_COUNTRY_MISSING;
            }

            if (isTableBroken(db, "city")) {
                return ErrorCode.TABLE_CITY_MISSING;
            }

            if (isTableBroken(db, "state")) {
                return ErrorCode.TABLE_STATE_MISSING;
            }

            if (isTableBroken(db, "settings")) {
                return ErrorCode.TABLE_SETTINGS_MISSING;
            }

            if (!isGeolocationValid(db)) {
                return ErrorCode.GEOLOCATION_ERROR;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCode.OTHER;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return ErrorCode.NO_ERRORS;
    }

    private static String getDatabaseRawPath(Context context) {
        return context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
    }

    public static DaoSession createSession(Context context) {
        File databaseFile = new File(getDatabaseRawPath(context));
        // The write-ahead log files live next to the database file
        File writeAheadLog = new File(databaseFile.getParentFile(), DATABASE_NAME + "-wal");
        File writeAheadLogIndex = new File(databaseFile.getParentFile(), DATABASE_NAME + "-shm");
        // Opening and then closing a connection here lets SQLite fold the leftover log back into
        // the main file before the helper opens it, because closing the last connection
        // checkpoints the log.
        if (writeAheadLog.exists() || writeAheadLogIndex.exists()) {
            // There is a leftover write-ahead log from a previous session
            try (SQLiteDatabase db = openDatabase(getDatabaseRawPath(context))) {
                Timber.d("Synchronizing WAL from previous session...");
            }
            Timber.d("WAL from previous session completed. Database should be consistent after this.");
        }

        // Unlike the check path, this handle stays open and is owned by the DaoMaster and session
        // built on it.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, DATABASE_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.enableWriteAheadLogging();
        // synchronous: reduces a write-flush per transaction write
        db.execSQL("PRAGMA synchronous=NORMAL;");
        // auto_vacuum: stops unnecessary disk usage
        db.execSQL("PRAGMA auto_vacuum=INCREMENTAL;");
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Only NO_ERRORS means the file can be used as is; initializeDatabase2 treats every other
     * value the same way, so the rest only make the logs more precise.
     */
    public enum ErrorCode {
        NO_ERRORS, DB_MISSING, WRONG_SCHEMA,
        TABLE_RADIO_MISSING, TABLE_RADIO_CITY_MISSING, TABLE_RADIO_GENRES_MISSING,
        TABLE_COUNTRY_MISSING, TABLE_CITY_MISSING, TABLE_STATE_MISSING, TABLE_SETTINGS_MISSING,
        GEOLOCATION_ERROR, SETTINGS_ERROR, OTHER
    }

    /**
     * Runs the full validation without copying anything, so a missing or stale file just yields
     * false.
     */
    public static boolean isDatabaseInitialized(Context context) {
        if (context == null) {
            return false;
        }

        return shouldCopyDb(getDatabaseRawPath(context)) == ErrorCode.NO_ERRORS;
    }

    /**
     * Makes at most two attempts to validate the file and, if needed, replace it from the assets,
     * returning true once a usable file is in place.
     */
    public static boolean initializeDatabase2(Context context) {
        if (context == null) {
            return false;
        }

        boolean isDbOpenSuccessfully = false;

        // Let's give it 2 tries to open the DB, while also retrying if there was an unexpected err
        // that may have happened now or in the past
        int tries = 2;

        // Initialize or open existing
        do {
            // getDatabaseRawPath and shouldCopyDb are re-evaluated on each attempt, so a second
            // pass sees the file the first pass wrote.
            try {
                String rawDbPath = getDatabaseRawPath(context);
                ErrorCode errorCode = shouldCopyDb(rawDbPath);

                Log.d(TAG, "shouldCopyDb() => " + errorCode.toString());

                logToCrashlytics("shouldCopyDb() => " + errorCode.toString());

                if (errorCode != ErrorCode.NO_ERRORS) {
                    boolean copyDbSuccess = copyDatabase(context.getAssets().open(DATABASE_NAME), rawDbPath, context);
                    if (!copyDbSuccess) {
                        // Failed to copy database. Let's try the database copy again
                        Log.w(TAG, "Database not initialized successfully, retrying...");
                        logToCrashlytics("Database not initialized successfully, retrying...");

                        // In a do-while, continue jumps straight to the loop condition and skips
                        // the decrement below, so each attempt counts once. Two failed copies take
                        // tries from 2 to 1 to 0, and the method returns false.
                        tries--;
                        continue;
                    }

                    Log.d(TAG, "Database replaced successfully");
                    logToCrashlytics("Database replaced successfully");
                }

                // Runs only after a replacement and confirms the copied file reports the version
                // the code expects. A mismatch throws an Error, which the catch below does not
                // handle, so it reaches the caller instead of triggering another attempt.
                if (errorCode != ErrorCode.NO_ERRORS) {
                    try (SQLiteDatabase db = openDatabase(rawDbPath)) {
                        int dbVersion = getDatabaseVersion(db);
                        if (dbVersion != 1046000) {
                            String errorMessage = String.format(Locale.US, "Dao.SCHEMA_VERSION is %d, but code returned %d", 1046000, dbVersion);
                            Log.e(TAG, errorMessage);
                            throw new Error("Wrong database in use. Did you forget to update DATABASE_VERSION? - " + errorMessage);
                        }
                    }
                }

                isDbOpenSuccessfully = true;
                break;
            } catch (IOException | SQLiteException e) {
                Log.d(TAG, "Exception while initializing database", e);
                logToCrashlytics("Exception while initializing database => " + e);
            }

            tries--;
        } while (tries > 0);

        return isDbOpenSuccessfully;
    }

    /**
     * The flags omit CREATE_IF_NECESSARY, so a missing file raises an exception instead of
     * producing an empty database; OPEN_READWRITE is zero, so the handle can also write.
     */
    private static SQLiteDatabase openDatabase(String rawDbPath) {
        return SQLiteDatabase.openDatabase(rawDbPath, null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
    }

    /**
     * Returns whether the temporary copy matched the asset's byte count; the outcome of the later
     * delete and rename steps is only logged.
     */
    private static boolean copyDatabase(InputStream databaseInputStream, String rawDbPath, Context context) throws IOException {
        // read existing cursors before replacing DB
        final HashMap<String, ArrayList<ContentValues>> tableData = loadMigrationCursors(rawDbPath);

        final String rawDbOutputPath = getDatabaseRawPath(context);
        // The temporary file sits next to the live one, for example ituner_temp.sqlite in the same
        // directory.
        final String rawDbTempPath = rawDbOutputPath.replaceAll(DATABASE_NAME, DATABASE_NAME.replaceAll(".sqlite", "_temp.sqlite"));

        // Removes any temporary file from an earlier run and makes sure the directory exists
        // before writing.
        File dbDeleteFile = new File(rawDbTempPath);
        dbDeleteFile.delete();
        dbDeleteFile.getParentFile().mkdirs();
        dbDeleteFile.createNewFile();

        OutputStream databaseTempOutputStream = new FileOutputStream(rawDbTempPath);

        // The asset is streamed in 128 KiB chunks, and a read of zero or less ends the copy.
        byte[] buffer = new byte[128 * 1024];

        int length;
        while ((length = databaseInputStream.read(buffer)) > 0) {
            databaseTempOutputStream.write(buffer, 0, length);
        }

        databaseTempOutputStream.flush();
        databaseTempOutputStream.close();
        databaseInputStream.close();

        // Re-reads the asset from the start and compares its total length with the file just
        // written.
        boolean success = byteCountCheck(dbDeleteFile, context);

        // Rows are merged into the temporary file before the rename, so the live path only ever
        // receives the finished copy. This step runs before the success test.
        saveMigrationCursors(rawDbTempPath, tableData);

        // The old file is deleted and an empty placeholder is created before renameTo moves the
        // temporary file onto the live path.
        if (success) {
            File dbDeleteFile2 = new File(rawDbOutputPath);
            boolean wasDeleted = dbDeleteFile2.delete();
            boolean createDir = dbDeleteFile2.getParentFile().mkdirs();
            boolean createFile = dbDeleteFile2.createNewFile();
            boolean wasMoved = dbDeleteFile.renameTo(dbDeleteFile2);

            Log.v(TAG, "Deleting old database... " + wasDeleted);
            FirebaseCrashlytics.getInstance().log("Deleting old database... " + wasDeleted);

            Log.v(TAG, "Creating parent directories... " + createDir);
            FirebaseCrashlytics.getInstance().log("Creating parent directories... " + createDir);

            Log.v(TAG, "Creating empty database file... " + createFile);
            FirebaseCrashlytics.getInstance().log("Creating empty database file... " + createFile);

            Log.v(TAG, "Renaming final database..." + wasMoved);
            FirebaseCrashlytics.getInstance().log("Renaming final database..." + wasMoved);
        }

        return success;
    }

    /**
     * Packs a dotted version string into one int, three decimal digits per part, with at least
     * three parts. For example, "2.5.1" gives ((2×1000)+5)×1000+1 = 2005001, and "3.7" is padded
     * with a zero part to give 3007000. LIKE without wildcards matches the key exactly, ignoring
     * ASCII case. Any failure is logged and rethrown.
     */
    private static int getDatabaseVersion(SQLiteDatabase db) {
        int version = 0;
        Cursor cursor = null;
        String sql = "SELECT value FROM settings WHERE key LIKE 'setting_key.database_version'";

        try {
            cursor = db.rawQuery(sql, new String[0]);
            // The result is not checked: with no matching row, getString throws and the exception
            // is rethrown by the catch below.
            cursor.moveToFirst();
            String version_str = cursor.getString(0);

            String[] tokens = version_str.split("\\.");

            final int baseSize = 3;
            final int baseMultiplier = 1000;

            int tokensLength = tokens.length;

            int arraySize = Math.max(baseSize, tokensLength);
            for (int i = 0; i < arraySize; i++) {
                String token = i < tokensLength ? tokens[i] : null;

                int tokenValue = token != null ? Integer.parseInt(token) : 0;

                version = (version * baseMultiplier) + tokenValue;
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while retrieving version", e);

            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return version;
    }

    /**
     * Compares against the same packed constant that initializeDatabase2 checks after a copy.
     */
    private static boolean isSchemaUpdated(SQLiteDatabase db) {
        int db_version = getDatabaseVersion(db);

        return (db_version == 1046000);
    }

    /**
     * Returns a map from table name to its rows, which is empty when the file does not exist. Each
     * table has its own try, so a missing table only drops its own entry, while the outer catch
     * covers a file that cannot be opened.
     */
    private static HashMap<String, ArrayList<ContentValues>> loadMigrationCursors(String rawDbPath) {
        HashMap<String, ArrayList<ContentValues>> tables = new HashMap<>();

        if (!new File(rawDbPath).exists()) {
            //if no db is deployed -> return
            return tables;
        }

        try {
            SQLiteDatabase db = openDatabase(rawDbPath);
            Cursor userCursor = null;

            try {
                userCursor = db.query(TABLE_USER_SELECTED_ENTITIES, new String[]{"*"}, null, null, null, null, null);
                ArrayList<ContentValues> userValues = loadDataFromCursor(userCursor);
                tables.put(TABLE_USER_SELECTED_ENTITIES, userValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Cursor selectedOptionsCursor = null;
            try {
                selectedOptionsCursor = db.query(TABLE_PODCASTS, new String[]{"*"}, null, null, null, null, null);
                ArrayList<ContentValues> selectedOptionsCursorValues = loadDataFromCursor(selectedOptionsCursor);
                tables.put(TABLE_PODCASTS, selectedOptionsCursorValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.close();
        } catch (Exception exc) {
            Log.d(TAG, "Exception loadMigrationCursors");
            exc.printStackTrace();
        }

        return tables;
    }

    /**
     * Every column is read with getString, so values are carried as text. On an empty cursor,
     * moveToFirst leaves isAfterLast true and the loop never runs.
     */
    private static ArrayList<ContentValues> loadDataFromCursor(Cursor cursor) {
        ArrayList<ContentValues> values = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues value = new ContentValues();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    value.put(cursor.getColumnName(i), cursor.getString(i));
                }
                values.add(value);
                cursor.moveToNext();
            }
        }
        return values;
    }

    /**
     * replace performs INSERT OR REPLACE, so a saved row whose key matches a row shipped in the
     * asset overwrites it. Each row's failure is ignored on its own, so one bad row does not stop
     * the rest.
     */
    private static void saveMigrationCursors(String rawDbNewPath, HashMap<String, ArrayList<ContentValues>> migrationTables) {
        try {
            if (migrationTables != null && !migrationTables.isEmpty()) {
                SQLiteDatabase db = openDatabase(rawDbNewPath);

                for (String tableName : migrationTables.keySet()) {
                    ArrayList<ContentValues> tableValues = migrationTables.get(tableName);

                    for (ContentValues contentValues : tableValues) {
                        try {
                            db.replace(tableName, null, contentValues);

                            Log.d(TAG, "saving table: " + tableName);
                        } catch (Exception ignore) {
                        }
                    }
                }
                db.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Sums the bytes read until end of stream, then closes the stream it was given.
     */
    private static int getFileCount(InputStream is) throws IOException {
        final byte[] buffer = new byte[128 * 1024];

        int read;
        int count = 0;

        while ((read = is.read(buffer)) != -1) {
            count += read;
        }

        is.close();

        return count;
    }

    /**
     * Any exception while opening or reading either side makes the check fail, which
     * initializeDatabase2 treats as a failed copy.
     */
    private static boolean byteCountCheck(File copyFile, Context context) {
        try {
            InputStream originalStream = context.getAssets().open(DATABASE_NAME);
            int originalCount = getFileCount(originalStream);

            FileInputStream copyStream = new FileInputStream(copyFile);
            int copyCount = getFileCount(copyStream);

            return (originalCount == copyCount);
        } catch (Exception e) {
            Log.e(TAG, "Error counting bytes");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Valid only when a setting_key.server_timestamp row exists and its value is above zero. A
     * missing row, a zero or negative value, or any Throwable from the query gives false.
     */
    private static boolean isServerTimestampValid(SQLiteDatabase db) {
        boolean isValidServerTimestamp = true;

        String[] projection = {
                GDAOSettingsDao.Properties.Value.columnName,
        };

        String selection = GDAOSettingsDao.Properties.Key.columnName + "=?";
        String[] selectionArgs = {
                "setting_key.server_timestamp",
        };

        try (Cursor cursor = db.query(
                "settings",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null)) {
            if (!cursor.moveToFirst()) {
                // No result found
                isValidServerTimestamp = false;
            } else if (cursor.getLong(0) <= 0) {
                // No correct timestamp
                isValidServerTimestamp = false;
            }
        } catch (Throwable t) {
            isValidServerTimestamp = false;
        }

        return isValidServerTimestamp;
    }

    /**
     * A table counts as broken if it is missing or has no rows.
     */
    private static boolean isTableBroken(SQLiteDatabase db, String tableName) {
        boolean isMissing = isTableMissing(db, tableName);
        // A table that exists but has no rows counts as broken too
        if (!isMissing) {
            isMissing = isTableEmpty(db, tableName);
        }
        return isMissing;
    }

    /**
     * Looks the name up in sqlite_master. Any exception leaves the result as missing.
     */
    private static boolean isTableMissing(SQLiteDatabase db, String tableName) {
        boolean isMissing = true;

        try {
            String countSQL = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name LIKE '" + tableName + "'";

            Cursor cursor = db.rawQuery(countSQL, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();

                if (count != 0) {
                    isMissing = false;
                }
            }
        } catch (Exception ignore) {
        }
        return isMissing;
    }

    /**
     * Returns true for zero rows and also when the count query fails, so an unreadable table
     * counts as broken.
     */
    private static boolean isTableEmpty(SQLiteDatabase db, String tableName) {
        boolean isEmpty = true;
        Cursor cursor = null;
        try {
            String countSQL = "SELECT COUNT(*) FROM '" + tableName + "'";

            cursor = db.rawQuery(countSQL, null);
            if (cursor.moveToFirst()) {
                isEmpty = cursor.getInt(0) == 0;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isEmpty;
    }

    /**
     * Runs a nearest-station query with fixed coordinates to show that the joined tables and their
     * columns can be queried. The result is true once rawQuery and moveToFirst complete without
     * throwing, even if no rows match.
     */
    private static boolean isGeolocationValid(SQLiteDatabase db) {
        Cursor cursor = null;
        String sql = "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radio r\n" +
                "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                "INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE NOT r.hidden\n" +
                "    AND c.latitude>?1\n" +
                "    AND c.latitude<?2\n" +
                "    AND c.longitude>?3\n" +
                "    AND c.longitude<?4\n" +
                "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
                "LIMIT ?8";

        try {
            Double lat = 41.15851;
            Double lon = -8.633609;

            // only search within 20 degrees
            double boundLimit = 20.0;
            // Latitude bounds are clamped to ±90. With lat 41.15851, the window is 21.15851 to
            // 61.15851.
            double upperBoundLat = lat + boundLimit > 90 ? 90 : lat + boundLimit;
            double lowerBoundLat = lat - boundLimit < -90 ? -90 : lat - boundLimit;

            // Longitude bounds wrap past ±180. A lon of 170 gives an upper bound of 190, which
            // becomes -170. The fixed lon here gives -28.633609 to 11.366391 with no wrap.
            double upperBoundLon = lon + boundLimit > 180 ? lon + boundLimit - 360 : lon + boundLimit;
            double lowerBoundLon = lon - boundLimit < -180 ? lon - boundLimit + 360 : lon - boundLimit;

            // calculate latitude factor
            double latFactor = Math.pow(Math.cos(Math.toRadians(lat)), 2);

            String limitString = "20";

            cursor = db.rawQuery(sql,
                    new String[]{
                            String.valueOf(lowerBoundLat),
                            String.valueOf(upperBoundLat),
                            String.valueOf(lowerBoundLon),
                            String.valueOf(upperBoundLon),
                            String.valueOf(lat),
                            String.valueOf(lon),
                            String.valueOf(latFactor),
                            limitString
                    });

            cursor.moveToFirst();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error validation Geolocation");
            e.printStackTrace();

            db.close();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * nextInt(100) returns 0 to 99, so the file is truncated on 99 of every 100 calls. Exceptions
     * are only logged.
     */
    public static void testCorruptDB(Activity activity) {
        try {
            int limit = new Random().nextInt(100);
            if (limit < 99) {
                corruptDB(activity.getBaseContext());
            }
        } catch (Exception e) {
            Log.w(TAG, "Error corrupting DB", e);
        }
    }

    /**
     * Copies the live file in 1 KiB reads to a sibling named ituner2.sqlite and stops early, then
     * replaces the live file with the shortened copy. It does nothing if the file does not exist.
     */
    private static void corruptDB(Context context) throws IOException {
        String dbPath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        String dbPath2 = dbPath.replaceAll(DATABASE_NAME, DATABASE_NAME.replaceAll(".sqlite", "2.sqlite"));

        File dbfile = new File(dbPath);
        if (!dbfile.exists()) {
            Timber.d("DB doesn't exist, skipping corruptDB()");
            return;
        }
        Timber.tag(TAG).d("Corrupting DB");

        InputStream databaseInputStream = new FileInputStream(dbfile);

        File dbfile2 = new File(dbPath2);

        dbfile2.createNewFile();

        OutputStream databaseTempOutputStream = new FileOutputStream(dbPath2);

        byte[] buffer = new byte[1024];
        int length = 0;

        // Gives 90 to 132 reads. For example, with a limit of 100 and a 500 KiB file, the 101st
        // read breaks the loop after about 100 KiB has been written, and tampered is true. A file
        // that ends within the limit is copied whole, and tampered stays false.
        int maxFifty = new Random().nextInt(43) + 90;
        boolean tampered = false;
        int totalCount = 0;
        while ((length = databaseInputStream.read(buffer)) > 0) {
            totalCount++;
            if (totalCount > maxFifty) {
                tampered = true;
                break;
            }
            databaseTempOutputStream.write(buffer, 0, length);

        }

        Log.d(TAG, "copy was tampered (" + tampered + ") at " + totalCount);

        databaseTempOutputStream.close();

        databaseInputStream.close();

        // The same delete, create and rename sequence as copyDatabase puts the shortened copy on
        // the live path.
        dbfile.delete();
        dbfile.getParentFile().mkdirs();
        dbfile.createNewFile();
        dbfile2.renameTo(dbfile);
    }

    /**
     * Prefixes the tag so these lines can be told apart in the crash log.
     */
    private static void logToCrashlytics(String s) {
        FirebaseCrashlytics.getInstance().log(TAG + ": " + s);
    }
}
