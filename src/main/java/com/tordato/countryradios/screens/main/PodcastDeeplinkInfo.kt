/*
 * Carries a podcast deeplink's id, favorite flag and optional Podcast.
 */
package com.tordato.countryradios.screens.main

import com.garlano.mytuner.dataprovider.db.objects.Podcast

data class PodcastDeeplinkInfo(
    val id: Long,
    val isFavorite: Boolean,
    val podcast: Podcast?
)
