/*
 * Models a home-tab entry as either a radio known only by its id or a podcast carrying its full
 * API record.
 */
package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.APIResponse

sealed class HomeTabPlayableInfo {
    data class RadioData(val radioId: Long) : HomeTabPlayableInfo()
    data class PodcastData(val podcast: APIResponse.APIPodcast) : HomeTabPlayableInfo()
}
