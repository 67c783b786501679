/*
 * Tests the news repository and library against LocalContentServer's news routes, which setUp
 * selects through a preference. A playlist that fails to load gives an error and leaves neither
 * its detail nor its bursts cached, while a loaded playlist is cached and its bursts can be looked
 * up. The library's SQLite table is also written directly, to check that bursts listened to more
 * than thirty days ago drop out of listenedBurstIds and are deleted at the next setBurstListened.
 */
package com.garlano.ituner.norvinia

import android.content.ContentValues
import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import com.norvinia.library.NorviniaLibrary
import com.norvinia.library.models.DateTime
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NorviniaRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts when the test instance is created, and tearDown stops it after each test.
     */
    private val server = LocalContentServer(0).start()

    @Before
    fun setUp() {
        // The news library is pointed at the local server's news routes by its setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(MyApplication.PREF_KEY_NORVINIA_BASE_URL, server.baseUrl() + "norvinia/").commit()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aPlaylistThatFailsToLoadIsAnErrorAndStaysUncachedWhileALoadedOneIsCached() {
        val repository = MyApplication.getInstance().norviniaRepository

        // Playlist 99 must fail with an Error within ten seconds.
        repository.getPlaylistDetail(99, false).test().awaitDone(10, TimeUnit.SECONDS).assertError(Error::class.java)
        assertNull(repository.getPlaylistDetailCache(99))
        // No burst can be found through a playlist that failed to load.
        assertNull(repository.getBurst("b4", 99))

        val sport = repository.getPlaylistDetail(2, false).blockingGet()
        assertEquals("Sport", sport.name)
        // Once playlist 2 is loaded, burst b4 is found through it and matches the first burst of
        // the detail.
        assertEquals(sport.bursts[0].mediaID, repository.getBurst("b4", 2)!!.mediaID)
    }

    @Test
    fun listenedBurstsCountForThirtyDaysAndOlderOnesAreDroppedAtTheNextListen() {
        // The repository gives the library its context.
        MyApplication.getInstance().norviniaRepository
        // This library instance shares norvinia.db with the test, as the row count below shows by
        // including the b1 it wrote.
        val library = NorviniaLibrary("test")
        runBlocking { library.setBurstListened("b1") }
        // A row written 40 days ago, in the form the library stores dates.
        val old = DateTime(OffsetDateTime.now(ZoneOffset.UTC).minusDays(40)).offsetDateTime.format(DateTime.offsetDateTimeFormatter)
        app.openOrCreateDatabase("norvinia.db", 0, null).use {
            it.insert("listenedBurstModel", null, ContentValues().apply { put("id", "b2"); put("date_text", old) })
            // Two rows: b1 from the library and the inserted b2.
            assertEquals(2L, android.database.DatabaseUtils.queryNumEntries(it, "listenedBurstModel"))
        }

        // b2 is 40 days old, so it is left out even though its row is still stored.
        assertEquals(setOf("b1"), runBlocking { library.listenedBurstIds() })
        runBlocking { library.setBurstListened("b3") }
        app.openOrCreateDatabase("norvinia.db", 0, null).use {
            // Still two rows: adding b3 coincides with b2, the row older than thirty days, being
            // deleted.
            assertEquals(2L, android.database.DatabaseUtils.queryNumEntries(it, "listenedBurstModel"))
        }
        assertEquals(setOf("b1", "b3"), runBlocking { library.listenedBurstIds() })
    }
}
