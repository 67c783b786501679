/*
 * Manages the user's saved playables by first passing every input through resolve. Radios and
 * podcasts pass through unchanged, episodes map to their podcast via PodcastRepository, and other
 * types yield null. A null makes add and setSelected do nothing, and makes contains and toggle
 * return false. Resolved items go to UserDataRepository for saving, selection checks and selection
 * changes. AnalyticsManager records AddedToFavorites when an item is selected or toggle reports it
 * stored.
 */
package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio

class UserContentUseCase(
    private val userContentRepository: UserDataRepository,
    private val podcastsRepository: PodcastRepository,
    private val analyticsManager: AnalyticsManager,
) {
    private fun resolve(userSelectable: Playable2): Playable2? {
        return when (userSelectable) {
            is Radio -> userSelectable
            is Podcast -> userSelectable
            is PodcastEpisode -> {
                // An episode stands for its podcast, so an episode and its podcast resolve to the
                // same saved item.
                podcastsRepository.getPodcast(userSelectable.getPodcastId())
            }
            else -> null
        }
    }

    fun add(userSelectable: Playable2) {
        val selectable = resolve(userSelectable)
            ?: return

        userContentRepository.saveSelectable(selectable)
    }

    /** Returns whether userSelectable is selected in the user's content. */
    operator fun contains(userSelectable: Playable2): Boolean {
        val selectable = resolve(userSelectable)
            ?: return false
        return userContentRepository.isSelected(selectable)
    }

    fun setSelected(userSelectable: Playable2, selected: Boolean) {
        val selectable = resolve(userSelectable)
            ?: return

        userContentRepository.setSelected(selectable, selected)

        // Only selecting is tracked, and deselecting sends no analytics event.
        if (selected) {
            analyticsManager.track(AnalyticsEvent.AddedToFavorites)
        }
    }

    /**
     * Passes the resolved userSelectable to the repository and tracks a favorite when it reports true.
     * @return The repository's result, or false if userSelectable can't be resolved.
     */
    fun toggle(userSelectable: Playable2): Boolean {
        val selectable = resolve(userSelectable)
            ?: return false

        val isSelected = userContentRepository.isStored(selectable)

        if (isSelected) {
            analyticsManager.track(AnalyticsEvent.AddedToFavorites)
        }

        return isSelected
    }
}
