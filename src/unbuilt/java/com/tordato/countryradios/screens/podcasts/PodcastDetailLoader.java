/*
 * Loads one podcast's description and episodes off the main thread. The constructor keeps only the
 * podcast id. loadInBackground re-reads the podcast from the database, fetches its episodes from
 * PodcastsRepository and chains neighbouring episodes as next and previous playables. It returns
 * null when there is no id or no stored podcast. The result is cached so onStartLoading can
 * deliver it again without another load.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.podcasts.PodcastsRepository;

import java.util.List;

public final class PodcastDetailLoader extends AsyncTaskLoader {
    /**
     * Null when built without a podcast, which makes every load return null.
     */
    private Long mPodcastId = null;

    private PodcastDetailData mLastResult;

    public PodcastDetailLoader(Context context, Podcast podcast) {
        super(context);
        if (podcast != null) {
            mPodcastId = podcast.getId();
        }
    }

    @Override
    public final Object loadInBackground() {
        PodcastDetailData data = null;

        if (mPodcastId != null) {

            // Looked up again so the description comes from the stored record rather than the
            // caller's object.
            Podcast podcast = Podcast.get(MyApplication.getInstance().getDaoSession(), mPodcastId);

            if (podcast != null) {

                PodcastsRepository podcastsRepository = PodcastsRepository.getInstance();
                List<PodcastEpisode> episodes = podcastsRepository.getEpisodesForPodcast(podcast.getId(), true);

                if (episodes != null) {
                    // Links each episode to its neighbour in list order. For [A, B, C] this sets
                    // A.next=B, B.prev=A, B.next=C and C.prev=B; A gets no previous and C no next
                    // here.
                    PodcastEpisode prev = null;
                    for (PodcastEpisode episode : episodes) {
                        if (prev != null) {
                            prev.setNextPlayable(episode);
                            episode.setPreviousPlayable(prev);
                        }
                        prev = episode;
                    }
                }

                data = new PodcastDetailData();
                data.description = podcast.getDescription();
                // May be null when the repository returns none; the fragment then shows the empty
                // text.
                data.episodes = episodes;
            }
        }
        // A null result is stored too, but onStartLoading treats null as no result and loads
        // again.
        mLastResult = data;
        return mLastResult;
    }

    @Override
    public final void onStartLoading() {
        // Delivers the cached result at once when there is one; otherwise a background load is
        // forced.
        if (mLastResult != null) {
            deliverResult(mLastResult);
        } else {
            forceLoad();
        }
    }
}
