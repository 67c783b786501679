/*
 * Plain holder for a podcast's description and episode list, filled by PodcastDetailLoader.
 */
package com.tordato.countryradios.screens.podcasts;

import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;

import java.util.List;

public final class PodcastDetailData {

    public String description;
    public List<PodcastEpisode> episodes;
}
