package com.garlano.ituner.norvinia

import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import com.norvinia.library.models.UserPreferences
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NorviniaRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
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

    private fun choose(topics: UserPreferences, vararg keywords: String) = topics.updatePreference(
        topics.preferences.map { p -> p.updateKeys(p.keys.map { it.copy(selected = it.key in keywords) }) }
    )

    @Test
    fun theChosenTopicsMakeTheNextPersonalPlaylist() {
        val repository = MyApplication.getInstance().norviniaRepository
        assertEquals(listOf("News", "Sport"), repository.getPlaylists().blockingGet().map { it.title })

        val topics = repository.getTopics().blockingGet()
        assertFalse(repository.hasSelectedAnyTopic().blockingGet())

        repository.setTopics(choose(topics, "Football")).blockingGet()
        assertTrue(repository.hasSelectedAnyTopic().blockingGet())
        val personal = NorviniaRepository.PERSONALIZED_PLAYLIST_ID
        assertEquals(
            listOf("Cup final goes to penalties"),
            repository.getPlaylistDetail(personal, true).blockingGet().bursts.map { it.title }
        )

        repository.setTopics(choose(topics, "Science", "Tennis")).blockingGet()
        assertEquals(
            listOf("A new planet is found", "Open champion crowned"),
            repository.getPlaylistDetail(personal, true).blockingGet().bursts.map { it.title }
        )
    }

    @Test
    fun aPlaylistThatFailsToLoadIsAnErrorAndStaysUncached() {
        val repository = MyApplication.getInstance().norviniaRepository

        val error = repository.getPlaylistDetail(99, false).test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
        error.assertError(Error::class.java)
        assertNull(repository.getPlaylistDetailCache(99))
        assertNull(repository.getBurst("b4", 99))

        // A channel that loads is cached, and its bursts are found by id.
        val sport = repository.getPlaylistDetail(2, false).blockingGet()
        assertEquals("Sport", sport.name)
        assertEquals(sport.bursts[0].mediaID, repository.getBurst("b4", 2)!!.mediaID)
    }
}
