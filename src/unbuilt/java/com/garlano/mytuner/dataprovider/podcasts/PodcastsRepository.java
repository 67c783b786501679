package com.garlano.mytuner.dataprovider.podcasts;

import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared cache of searched podcasts and episode lists keyed by podcast id. Public methods lock on
 * the instance, so the list and map are changed under one lock.
 */
public class PodcastsRepository {

    private static PodcastsRepository sharedInstance = new PodcastsRepository();

    private List<Podcast> podcasts = new ArrayList<>(32);

    private HashMap<Long, List<PodcastEpisode>> episodes = new HashMap<>(4);

    private PodcastsRepository() {}

    public static PodcastsRepository getInstance() {
        return sharedInstance;
    }


    /**
     * Get a single Podcast from the local repository
     * @param id the podcast id
     * @return The local Podcast, if it is found
     */
    synchronized public Podcast getLocalPodcast(final long id) {
        return findPodcastWithId(id);
    }

    /**
     * Get a single PodcastEpisode from the local repository
     * @param episodeId episode id
     * @param podcastId Id of the podcast to whom the episode belongs
     * @return The local episode, if it is found
     */
    synchronized public PodcastEpisode getLocalEpisode(final long episodeId, final long podcastId) {
        List<PodcastEpisode> episodes = this.episodes.get(podcastId);
        if (episodes == null) {
            return null;
        }
        return findEpisodeWithId(episodeId, episodes);
    }

    /**
     *
     * @param searchTerm the query we fill the box with in order to find podcasts.
     * @return List of podcasts returned by the search query
     */
    synchronized public List<Podcast> getPodcasts(String searchTerm) {
        // Each search replaces the whole local list. Podcasts found earlier are reached again only
        // through the cache fallback in findPodcastWithId.
        podcasts = API.getPodcasts(searchTerm);
        return podcasts;
    }

    /**
     * @param podcastId  id of the podcast to be fetched
     * @param forceUpdate Pass true to force a new call to the server
     * @return List of Podcast episodes
     */
    public List<PodcastEpisode> getEpisodesForPodcast(final long podcastId, final boolean forceUpdate) {
        // The network call runs while holding the lock, so other repository calls wait for it.
        synchronized (this) {
            // Without forceUpdate a stored list is returned as is, even when it is empty.
            if (!forceUpdate && episodes.containsKey(podcastId)) {
                return episodes.get(podcastId);
            }

            List<PodcastEpisode> result = API.getPodcastEpisodes(podcastId);
            // A failed request returns null and leaves any earlier stored list in place.
            if (result == null) return null;

            // We must add podcast data to the episode
            Podcast podcast = findPodcastWithId(podcastId);
            // If the podcast is neither in the local list nor in the cache, the episodes are
            // stored without podcast data.
            if (podcast != null) {
              for (PodcastEpisode episode: result) {
                  episode.setPodcastData(podcast.getId(), podcast.getArtworkUrl());
              }
            }
            episodes.put(podcastId, result);
            return result;
        }
    }


    /**
     * Find a local podcast with that id
     *
     * @param id of the podcast
     * @return Podcast if it exists in our collection or the cache, null otherwise
     */
    private Podcast findPodcastWithId(final long id) {
        // Callers must hold the instance lock, because this scan may append to the list below.
        for (Podcast podcast : podcasts) {
           if (podcast.getId() == id)
               return podcast;
        }

        Podcast podcast = null;
        try {
            // fall back to the cache
            podcast = API.sPodcastCache.get(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cache hits are appended so later lookups find them without the cache.
        if (podcast != null) {
            podcasts.add(podcast);
        }

        return podcast;
    }

    /**
     * Find a local episode with that id
     *
     * @param episodeid of the episode
     * @return PodcastEpisode if it exists in our collection, null otherwise
     */

    private static PodcastEpisode findEpisodeWithId(final long episodeid, final List<PodcastEpisode> episodes) {
        for (PodcastEpisode episode : episodes) {
            if (episode.mId == episodeid)
                return episode;
        }
        return null;
    }
}
