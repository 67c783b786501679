/*
 * Round-trips Podcast rows through the session DatabaseManager.open returns. It loads a podcast
 * that is already stored, saves and reloads a new one, overwrites it by saving the same id again,
 * and deletes it, after which load gives null. setUp creates a default FirebaseApp only when none
 * exists, since a second default app throws.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PodcastStoreTest {

    private lateinit var session: DaoSession

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build())
        }
        session = DatabaseManager.open(context)
    }

    @Test
    fun aPodcastIsSavedLoadedAndDeleted() {
        // Podcast 101 is present before this test writes anything.
        assertEquals("Morning Briefing", Podcast.load(session, 101L)!!.title)
        Podcast.save(session, Podcast(200L, "Night Shift", null, "Valley Voices", "http://127.0.0.1/art/100x100b.jpg"))
        val loaded = Podcast.load(session, 200L)!!
        assertEquals("Podcast:200", loaded.mediaID)
        assertEquals("Valley Voices", loaded.getSubTitle(null))
        // The artwork saved as 100x100b is read back as 400x400b.
        assertEquals("http://127.0.0.1/art/400x400b.jpg", loaded.imageURL)
        // Saving the same id again overwrites the row
        Podcast.save(session, Podcast(200L, "Night Shift Extra", null, "Valley Voices", ""))
        assertEquals("Night Shift Extra", Podcast.load(session, 200L)!!.title)
        Podcast.delete(session, 200L)
        // Loading a deleted id gives null rather than throwing.
        assertNull(Podcast.load(session, 200L))
    }
}
