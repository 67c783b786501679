/*
 * Holds one home tab entry as either a radio, referenced by its id, or a full API podcast.
 */
package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.APIResponse

sealed interface HomeTabItemData {

    data class RadioData(val radioId: Long) : HomeTabItemData
    data class PodcastData(val podcast: APIResponse.APIPodcast) : HomeTabItemData
}
