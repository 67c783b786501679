package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.mapping.EpisodeMapping
import com.garlano.mytuner.dataprovider.db.objects.Radio

fun prepareAndPlayFromSearch(
    presenter: MediaService2Presenter,
    query: String
) {
    /* Search for a radio matching the user query
     * (a random one when the query is blank) and play it if found.
     */
    val item: Radio? = when {
        query.isBlank() -> {
            val customQueue = presenter.appContentRepository.getRadios(100)
            customQueue.randomOrNull()
        }
        else -> presenter.appContentRepository.searchRadio(query)
    }

    item?.let {
        // The !! throws if the radio's media ID cannot be mapped; no match or an empty list simply
        // plays nothing.
        presenter.playFromMediaMapping(
            playable = EpisodeMapping.buildFromMediaId(item.mediaID)!!,
            mediaId = null,
            extras = null,
        )
    }
}
