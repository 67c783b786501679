/*
 * Checks that selecting a podcast episode through UserContentUseCase stores the episode's podcast
 * as the favourite in UserDataRepository.
 */
package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserContentUseCaseTest {

    @Test
    fun anEpisodeIsStoredAsItsPodcast() {
        val repository = UserDataRepository()
        val useCase = UserContentUseCase(repository, PodcastRepository, AppApplication.getInstance().analyticsManager)
        // An episode built from API data with id 7 that belongs to podcast 101.
        val episode = PodcastEpisode(APIPodcastEpisode().apply { id = 7L }, 101L, null)
        useCase.setSelected(episode, true)
        // The in operator goes through the use case's contains; the episode counts as selected
        // once its podcast is stored.
        assertTrue(episode in useCase)
        // favoriteItems holds the podcast's mediaID, not the episode's.
        assertEquals(listOf("Podcast:101"), repository.favoriteItems.map { it.playable.mediaID })
    }
}
