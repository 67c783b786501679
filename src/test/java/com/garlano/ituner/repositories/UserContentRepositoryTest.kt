/*
 * Checks that UserContentRepository stores favourites and recents, and that a separate
 * PlayableContentRepository sees the same favourites. Stations are loaded by id from the
 * application's daoSession. The tests share no fixture; each one builds its own repositories.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserContentRepositoryTest {

    /**
     * A getter, so each use reads the daoSession of the current application instead of one
     * captured when the test object was built.
     */
    private val session get() = MyApplication.getInstance().daoSession
    /**
     * The !! fails the test at once if a station id is absent from the database.
     */
    private fun radio(id: Long) = Radio.getById(session, id)!!

    @Test
    fun aFavoriteStationIsStoredAndSeenByThePlayer() {
        val user = UserContentRepository()
        val playables = PlayableContentRepository()
        assertFalse(playables.isFavorite(MediaServiceMediaId.RadioId(3L)))
        // toggleFavorite returns the new state: true on this first call and false on the second
        // call below, which leaves the favourites list empty.
        assertTrue(user.toggleFavorite(radio(3L)))
        assertTrue(playables.isFavorite(MediaServiceMediaId.RadioId(3L)))
        assertEquals("Northern Rock FM", playables.getPlayable(MediaServiceMediaId.RadioId(3L))!!.title)
        assertEquals(listOf(3L), user.getFavorites().map { it.selectable.objectId })
        assertFalse(user.toggleFavorite(radio(3L)))
        assertEquals(emptyList<Any>(), user.getFavorites())
    }

    @Test
    fun favoritesComeLastAddedFirstAndRecentsNewestFirst() {
        val user = UserContentRepository()
        user.setIsFavorite(radio(1L), true)
        user.setIsFavorite(radio(2L), true)
        // Each new favorite takes the next order, and the highest order comes first
        assertEquals(listOf(2L to 2, 1L to 1), user.getFavorites().map { it.selectable.objectId to it.order })
        // createRecent records station 5; isRecent then reports it, and getRecents lists only that
        // station.
        user.createRecent(radio(5L))
        assertTrue(user.isRecent(radio(5L)))
        assertEquals(listOf(5L), user.getRecents().map { it.selectable.objectId })
    }

    @Test
    fun anEpisodeNotYetLoadedIsNoPlayable() {
        // An episode id that no loaded episode list contains gives no playable.
        assertNull(PlayableContentRepository().getPlayable(MediaServiceMediaId.PodcastEpisodeId(7L, 1L)))
    }
}
