package com.tordato.countryradios.screens.podcasts

import com.garlano.mytuner.dataprovider.db.objects.Episode

/**
 * Description is empty when the fetched podcast has none.
 */
data class PodcastDetailData(
    val description: String,
    val episodes: List<Episode>?
)
