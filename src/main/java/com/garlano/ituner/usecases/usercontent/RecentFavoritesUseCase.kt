package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Recents and favourites of the user's stations and podcasts, over the user content table.
 */
class RecentFavoritesUseCase(
    private val userContentRepository: UserContentRepository,
    private val podcastsRepository: PodcastsRepository,
    private val analyticsManager: AnalyticsManager
) {

    /**
     * Returns whether the item is a favourite after the toggle; a new favourite is reported.
     */
    fun toggleFavoriteSync(userSelectable: UserSelectable): Boolean {
        val isFavorite = userContentRepository.toggleFavorite(userSelectable)
        if (isFavorite) {
            analyticsManager.trackEvent(AnalyticsEvent.AddedToFavorites)
        }
        return isFavorite
    }

    fun isFavorite(userSelectable: UserSelectable): Boolean = userContentRepository.isFavorite(userSelectable)

    fun createRecent(userSelectable: UserSelectable) = userContentRepository.createRecent(userSelectable)
}
