/*
 * Supplies GreenDAO sessions on a SQLite database that ships in the app assets and is kept as a
 * copy in the app database directory. getSession first runs ensureDatabase, which validates the
 * local copy and, when validation fails, replaces it from the asset through copyAssetDatabase.
 * Only then does openSession open the file through UpgradingOpenHelper and wrap it in a
 * DaoSession. Before a copy is replaced, rows of the user_selected_entities and podcasts tables
 * are read into ContentValues and written back into the new copy, so those rows survive the swap.
 * All state lives on disk; the object itself holds only constants.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.garlano.mytuner.dataprovider.db.DatabaseUtils.getSchemaVersion
import com.garlano.mytuner.dataprovider.db.DatabaseUtils.hasCurrentSchema
import com.garlano.mytuner.dataprovider.db.DatabaseUtils.hasNearbyRadios
import com.garlano.mytuner.dataprovider.db.DatabaseUtils.hasServerTimestamp
import com.garlano.mytuner.dataprovider.db.DatabaseUtils.hasTable
import com.garlano.mytuner.dataprovider.db.DatabaseUtils.isAppDebuggable
import com.garlano.mytuner.dataprovider.db.errors.DatabaseError
import com.garlano.mytuner.dataprovider.db.errors.RadiosDatabaseException
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * **DatabaseManager** is a Singleton which provides a valid
 * [DaoSession] to GreenDao using [android.database.sqlite.SQLiteOpenHelper].
 *
 * Before doing a database query, one must open a session, which can be obtained
 * with the [getSession] method.
 *
 * DatabaseManager keeps a copy of the database on the device internal memory.
 * If it is missing or no longer valid, it is replaced with the version from the app assets.
 *
 * DatabaseManager keeps a [android.content.ContentValues] copy of some tables to write them
 * back into the database when it is replaced.
 *
 * @see android.content.ContentValues
 *
 * @see [getSession] to get a valid [DaoSession]
 */
@Suppress("SameParameterValue", "WeakerAccess", "unused")
object DatabaseManager {
    /**
     * The same name serves as the asset file name and as the file name in the app database
     * directory, so the asset and the local copy must share it.
     */
    private const val DATABASE_NAME = "ituner.sqlite"
    /**
     * Rows of this table and of PODCASTS_TABLE are carried from the old database into each fresh
     * asset copy; every other table is taken as shipped.
     */
    private const val USER_SELECTED_ENTITIES_TABLE = "user_selected_entities"
    private const val PODCASTS_TABLE = "podcasts"
    /**
     * In debuggable builds the asset database's version must equal this value exactly, or startup
     * stops with an Error.
     */
    private const val DAO_MASTER_SCHEMA_VERSION = DaoMaster.SCHEMA_VERSION

    /**
     * Opens the file read-write with write-ahead logging. Every direct access in this object
     * outside the GreenDAO helper goes through here, and the caller must close the returned
     * database.
     */
    private fun openDatabase(path: String): SQLiteDatabase {
        return SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING
        )
    }

    /**
     * Each call validates the file on disk and then builds a new helper and session, so nothing is
     * cached between calls.
     */
    fun getSession(context: Context): DaoSession {
        // Copy database to phone, if it does not exist or is not valid
        Timber.d("getSession() => ensureDatabase()")
        // ensureDatabase can also throw instead of returning false: an Error on a debug schema
        // mismatch, or any exception other than IOException and SQLiteException.
        if (!ensureDatabase(context)) {
            throw RadiosDatabaseException("Could not create database, check error logs for details")
        }

        // Open DB
        Timber.d("getSession() => openSession()")

        return openSession(context)
    }

    /**
     * The session that the application keeps: the same as [getSession].
     */
    fun open(context: Context): DaoSession = getSession(context)

    private fun openSession(context: Context): DaoSession {
        File(getDatabaseFilePath(context)).also { file ->
            val walFile = File(file, "$DATABASE_NAME-wal")
            val shmFile = File(file, "$DATABASE_NAME-shm")
            // When leftover write-ahead or shared-memory files named after the database are found,
            // a throwaway connection is opened and closed at once by use, before the helper opens
            // its own.
            if (walFile.exists() || shmFile.exists()) {
                openDatabase(getDatabaseFilePath(context)).use { liveDb ->
                    Timber.i("Force-closed SQLite connection for $liveDb")
                }
                Timber.i("Closed database with leftover WAL/SHM files")
            }
        }

        val writableDb = UpgradingOpenHelper(context, DATABASE_NAME).writableDatabase

        writableDb.enableWriteAheadLogging()
        // With WAL, synchronous=NORMAL syncs to disk at checkpoints rather than on every commit.
        writableDb.execSQL("PRAGMA synchronous=NORMAL")
        // Use incremental auto vacuum mode.
        writableDb.execSQL("PRAGMA auto_vacuum=INCREMENTAL")

        val daoSession: DaoSession = DaoMaster(writableDb).newSession()

        return daoSession
    }

    /**
     * Returns the carried-over tables of the database at path, keyed by table name. A missing file
     * gives an empty map, and a table that cannot be queried is simply absent from the map, so
     * restoreUserData has nothing to write for it.
     */
    private fun readUserData(path: String): HashMap<String, List<ContentValues>> {
        File(path).run {
            if (!this.exists()) {
                return hashMapOf()
            }
        }

        val data = HashMap<String, List<ContentValues>>()
        try {
            val database = openDatabase(path)

            // Read user selected entities
            try {
                data[USER_SELECTED_ENTITIES_TABLE] = cursorToList(
                    database.query(
                        USER_SELECTED_ENTITIES_TABLE,
                        arrayOf("*"),
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Read podcasts
            try {
                data[PODCASTS_TABLE] = cursorToList(
                    database.query(
                        PODCASTS_TABLE,
                        arrayOf("*"),
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            database.close()
        } catch (e: Exception) {
            // Reached when the file cannot be opened or closed; whatever was read before the
            // failure is still returned.
            Timber.i("Error while getting readUserData, does not exists yet?")
        }
        return data
    }

    /**
     * Copies every row into ContentValues, reading each column with getString, so the values are
     * written back as text. A null cursor gives an empty list, and so does a cursor with no rows,
     * because moveToFirst on it leaves isAfterLast true.
     */
    private fun cursorToList(cursor: Cursor?): List<ContentValues> {
        if (cursor == null) return emptyList<ContentValues>()
        val list = ArrayList<ContentValues>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val contentValues = ContentValues()
            for (index in 0 until cursor.columnCount) {
                contentValues.put(cursor.getColumnName(index), cursor.getString(index))
            }
            list.add(contentValues)
            cursor.moveToNext()
        }
        return list
    }

    /**
     * Writes the saved rows with replace, which inserts a row or replaces the one it conflicts
     * with on a unique key. Each row runs in its own runCatching, so a row the new schema rejects
     * is dropped and the rest still go in.
     */
    private fun restoreUserData(path: String, userData: HashMap<String, List<ContentValues>>) {
        // An empty map means there was no old file or nothing was read, so the target is not
        // opened at all.
        if (userData.isNotEmpty()) {
            try {
                val database = openDatabase(path)

                userData.forEach { (tableName, rows) ->
                    rows.forEach {
                        runCatching {
                            database.replace(tableName, null, it)
                            Timber.i("database.replace(\"${tableName}\", null, ${it})")
                        }
                    }
                }
                database.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Treats equal byte counts of the asset and the given file as a complete copy. The bytes
     * themselves are not compared, and any read failure counts as different.
     */
    private fun isSameContent(replacedFile: File, applicationCtx: Context): Boolean {
        try {
            val assetFileStreamSize = applicationCtx.assets.open(DATABASE_NAME).use { assetStream ->
                assetStream.countBytes()
            }
            val currentStreamSize = BufferedInputStream(
                FileInputStream(replacedFile)
            ).use { bufferedInputStream -> bufferedInputStream.countBytes() }
            return assetFileStreamSize == currentStreamSize
        } catch (e: Exception) {
            Timber.e(e)
            e.printStackTrace()
            return false
        }
    }

    @Throws(IOException::class)
    private fun InputStream.countBytes(): Int {
        // Reads to the end in 128 KiB chunks and sums what each read returns; the stream is
        // consumed and the caller closes it.
        var count = 0
        val buffer = ByteArray(128 * 1024)
        while (true) {
            val read = read(buffer)
            if (read == -1) {
                return count
            }
            count += read
        }
    }

    /**
     * Only checks that the file exists; it neither validates nor copies it.
     */
    fun databaseExists(context: Context): Boolean {
        return context.getDatabasePath(DATABASE_NAME).exists()
    }

    private fun getDatabaseFilePath(context: Context): String {
        return context.getDatabasePath(DATABASE_NAME).absolutePath
    }

    /**
     * Swaps the asset in for the file at path while keeping user rows. It reads user data from the
     * old file and writes the asset into temp-<name> beside it. It then checks the temp file's
     * size, restores the user rows into it, and only when the sizes matched does it replace the
     * old file. Returns false when the sizes differ, leaving the old file untouched.
     */
    @Throws(IOException::class)
    private fun copyAssetDatabase(context: Context, path: String): Boolean {
        val userData = readUserData(path)

        val databaseFile = File(path)
        val absolutePath = File(databaseFile.parent, "temp-${databaseFile.name}").absolutePath
        val tempFile = File(absolutePath)

        // Starts from an empty temp file even when an earlier attempt left one behind.
        tempFile.run {
            this.delete()
            this.parentFile!!.mkdirs()
            this.createNewFile()
        }

        val assetStream = context.assets.open(DATABASE_NAME)
        val outputStream = BufferedOutputStream(FileOutputStream(absolutePath))
        assetStream.copyTo(outputStream, 128 * 1024)
        outputStream.close()
        assetStream.close()

        // The size is checked before restoreUserData, because restored rows would change the temp
        // file's size and make it differ from the asset.
        val sameContent = isSameContent(tempFile, context)
        restoreUserData(absolutePath, userData)
        if (sameContent) {
            val databaseFile = File(path)
            val deletedOldDb = databaseFile.delete()

            logInfo("Deleted old database? $deletedOldDb")
            val directoriesCreated = databaseFile.parentFile!!.mkdirs()

            logInfo("Created parent dirs? $directoriesCreated")

            val createdEmptyDb = databaseFile.createNewFile()

            logInfo("Created empty database file? $createdEmptyDb")
            // The temp file, already holding the user rows, takes over the database name. Each
            // step's outcome is logged rather than checked.
            val renamedOk = tempFile.renameTo(databaseFile)

            logInfo("Renaming final database? $renamedOk")
        }
        return sameContent
    }

    /**
     * Returns true once the local file passes validateDatabase, within at most two passes. A
     * failing pass copies the asset over the file, and the next pass validates the result.
     * Example: with the file missing, pass 1 gets DB_MISSING and copies, then pass 2 gets
     * NO_ERRORS and returns true. If pass 2 also fails, its copy is never validated and the method
     * returns false.
     */
    private fun ensureDatabase(context: Context): Boolean {
        // In debug mode, also check the asset database
        if (context.isAppDebuggable) {
            // Check if asset database has proper schema version
            val tempDbFile = File.createTempFile("test-ituner-sqlite", ".sqlite")
            try {
                // The file from createTempFile is deleted so that copyAssetDatabase finds no old
                // database and carries no user rows. The asset copy is then renamed onto this
                // path.
                tempDbFile.delete()
                copyAssetDatabase(context, tempDbFile.absolutePath)
                openDatabase(tempDbFile.absolutePath).use { database ->
                    val dbVersion = database.getSchemaVersion()
                    if (dbVersion != DAO_MASTER_SCHEMA_VERSION) {
                        val logMessage = "DaoMaster.SCHEMA_VERSION is $DAO_MASTER_SCHEMA_VERSION, but code returned $dbVersion"
                        Timber.d(logMessage)
                        // An Error is not caught by the IOException and SQLiteException handlers
                        // below or by getSession, so a mismatch stops the debug app.
                        throw Error("Wrong database in use. Did you forget to update DATABASE_VERSION? - $logMessage")
                    }
                }
            } finally {
                // Runs whether the check passed or threw, so the probe copy is never left behind.
                tempDbFile.delete()
            }
        }

        // Check if the db file exists and is valid.
        // If not, copy over from assets folder.
        for (i in 2 downTo 1) {
            try {
                val databasePath = getDatabaseFilePath(context)
                val shouldCopyDb = validateDatabase(databasePath)
                Timber.d(shouldCopyDb.toString())
                logToCrashlytics("shouldCopyDb() => $shouldCopyDb")

                // Any other result, including OTHER from a file that cannot be opened, leads to a
                // copy.
                if (shouldCopyDb == DatabaseError.NO_ERRORS) {
                    return true
                }

                val success = copyAssetDatabase(context, databasePath)
                if (!success) {
                    Timber.d("Database not initialized successfully, retrying...")
                    logToCrashlytics("Database not initialized successfully, retrying...")
                } else {
                    Timber.d("Database replaced successfully")
                    logToCrashlytics("Database replaced successfully")
                }
            } catch (e: IOException) {
                Timber.d("Exception while initializing database => ${e}")
                logToCrashlytics("Exception while initializing database => ${e}")
            } catch (e: SQLiteException) {
                Timber.d("Exception while initializing database => ${e}")
                logToCrashlytics("Exception while initializing database => ${e}")
            }
        }
        return false
    }

    // Checks if DB is valid
    private fun validateDatabase(databasePath: String): DatabaseError {
        // Database is missing?
        if (!File(databasePath).exists()) {
            // Reported before any open attempt, so ensureDatabase goes straight to copying.
            return DatabaseError.DB_MISSING
        }

        var database: SQLiteDatabase? = null
        var error = DatabaseError.NO_ERRORS
        try {
            // hasCurrentSchema throws when the settings row is missing or the version is
            // malformed; the catch below turns that into OTHER.
            database = openDatabase(databasePath)
            // Only the schema and settings checks change the result; the table and query checks still run
            if (!database.hasCurrentSchema()) {
                error = DatabaseError.WRONG_SCHEMA
            } else if (!database.hasServerTimestamp()) {
                error = DatabaseError.SETTINGS_ERROR
            } else if (database.hasTable("radio")) {
                error = DatabaseError.NO_ERRORS
            } else if (database.hasTable("radios_cities")) {
                error = DatabaseError.NO_ERRORS
            } else if (database.hasTable("radios_genres")) {
                error = DatabaseError.NO_ERRORS
            } else if (database.hasTable("country")) {
                error = DatabaseError.NO_ERRORS
            } else if (database.hasTable("city")) {
                error = DatabaseError.NO_ERRORS
            } else if (database.hasTable("state")) {
                error = DatabaseError.NO_ERRORS
            } else if (database.hasTable("settings")) {
                error = DatabaseError.NO_ERRORS
            } else if (!database.hasNearbyRadios()) {
                error = DatabaseError.NO_ERRORS
            }
            return error
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return DatabaseError.OTHER
        } finally {
            // Runs on every path, including the returns inside the try.
            database?.close()
        }
    }

    /**
     * Adds a line to the Crashlytics log, which is attached to a later crash report.
     */
    private fun logToCrashlytics(text: String) {
        FirebaseCrashlytics.getInstance().log("DatabaseManager: $text")
    }

    private fun logInfo(text: String) {
        Timber.i(text)
        logToCrashlytics(text)
    }
}
