/*
 * Checks DatabaseManager.open against the database file ituner.sqlite. The first test reads one
 * country's visible stations in Ord order straight through the generated DAO. The second test
 * opens the database once so the file exists, then edits it with raw SQLite so it looks outdated:
 * version setting 1.0.0, no radio rows, one user row. It then opens again and expects the radio
 * rows restored, the user row kept and the version setting at 1.4.70.
 */
package com.garlano.mytuner.dataprovider.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // DatabaseManager logs its steps to Crashlytics, which needs a default app.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build())
        }
    }

    @Test
    fun stationsOfACountryComeFromTheAssetDatabase() {
        val session = DatabaseManager.open(context)
        // Hidden stations are filtered out and the rest are sorted by Ord ascending.
        val stations = session.getGDAORadioDao().queryBuilder()
            .where(GDAORadioDao.Properties.Country.eq(1L), GDAORadioDao.Properties.Hidden.eq(false))
            .orderAsc(GDAORadioDao.Properties.Ord)
            .list()

        assertEquals(listOf("Thames Talk", "Capital Pop Hits", "Northern Rock FM", "Clyde Classics", "Valley Voices"),
            stations.map { it.name })
        // The country is read through the station's relation, and its code comes back in lower
        // case.
        assertEquals("gb", stations.first().country.code)
    }

    @Test
    fun anOutdatedCopyIsReplacedAndKeepsTheUserRows() {
        // The first open creates the file; its connection is closed before the raw edits so the
        // two connections do not overlap.
        DatabaseManager.open(context).database.close()
        val path = context.getDatabasePath("ituner.sqlite").absolutePath
        // use closes the raw connection even if a statement throws.
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.execSQL("UPDATE settings SET value='1.0.0' WHERE key='setting_key.database_version'")
            db.execSQL("DELETE FROM radio")
            db.insert("user_selected_entities", null, ContentValues().apply {
                // One user-selected row with id 3, which must survive the replacement.
                put("ID", 3L); put("TYPE", 1); put("SUBTYPE", 0); put("TIMESTAMP", 42L); put("N_ORD", 1)
            })
        }

        val session = DatabaseManager.open(context)

        // Eight radio rows after reopening, where the delete left none, show that the outdated
        // copy was replaced.
        assertEquals(8L, session.getGDAORadioDao().count())
        val kept: List<GDAOUserSelectedEntity> = session.getGDAOUserSelectedEntityDao().loadAll()
        assertEquals(1, kept.size)
        assertEquals(3L, kept[0].id)
        // The stored version moved from 1.0.0 to 1.4.70 with the replacement.
        assertTrue(session.getGDAOSettingsDao().load("setting_key.database_version").value == "1.4.70")
    }
}
