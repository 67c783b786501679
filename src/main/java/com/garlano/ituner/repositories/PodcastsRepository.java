/*
 * Process-wide singleton caching podcasts and their episodes fetched through ApiClient2.
 * getPodcasts replaces the cached list after each successful fetch, while episodes are cached per
 * podcast id and served from that map unless a fetch is forced. Lookups by id search the cached
 * list first, then the local database, then the API, and append any podcast found to the cache.
 * Every public method is synchronized on the instance, so network calls run while holding the lock
 * and block other callers.
 */
package com.garlano.ituner.repositories;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppState;
import com.garlano.mytuner.dataprovider.api.ApiClient2;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PodcastsRepository {
	
	private static final PodcastsRepository sharedInstance = new PodcastsRepository();
	/**
	 * Not final because getPodcasts swaps in a whole new list; it is never null.
	 */
	private List<Podcast> podcasts;
	/**
	 * Keyed by podcast id; an entry is replaced whenever that podcast's episodes are fetched
	 * again.
	 */
	private final HashMap<Long, List<PodcastEpisode>> episodes;
	
	public static PodcastsRepository getInstance() {
		return sharedInstance;
	}
	
	private PodcastsRepository() {
		podcasts = new ArrayList<>(32);
		episodes = new HashMap<>(4);
	}
	
	public synchronized List<Podcast> getPodcasts(String selection) {
		List<APIResponse.APIPodcast> apiPods = ApiClient2.INSTANCE.fetchPodcastsByCountry(selection, AppState.appCodename);
		if (apiPods != null) {
			List<Podcast> newPods = new ArrayList<>(apiPods.size());
			for (APIResponse.APIPodcast api : apiPods) {
				newPods.add(new Podcast(api.getId(), api.getName(), null, api.getArtistName(), api.getArtworkUrl()));
			}
			this.podcasts = newPods;
		}
		
		// On a failed fetch the cached list is returned if it is non-empty, and null only when it
		// is empty. For example, a first call that fails yields null, while a successful fetch of
		// zero podcasts yields an empty list.
		return !podcasts.isEmpty() || apiPods != null ? this.podcasts : null;
	}
	
	public synchronized Podcast getPodcastInfo(long id) {
		APIResponse.APIPodcastInfo apiPodcastInfo = ApiClient2.INSTANCE.fetchPodcastInfo(id);
		if (apiPodcastInfo == null)
			return null;
		
		// A missing description becomes an empty string here, whereas findPodcastWithId passes it
		// through unchanged.
		String description = apiPodcastInfo.getDescription() == null ? "" : apiPodcastInfo.getDescription();
		return new Podcast(apiPodcastInfo.getId(), apiPodcastInfo.getName(), description, apiPodcastInfo.getArtistName(), apiPodcastInfo.getArtworkUrl());
	}
	
	public synchronized Podcast getLocalPodcast(long id) {
		// Despite the name, this can query the database and the network, and it adds whatever it
		// finds to the cached list.
		return findPodcastWithId(id);
	}
	
	public synchronized List<PodcastEpisode> getEpisodesForPodcast(long id, boolean fetch) {
		// With fetch false and a cached entry, no network call is made.
		if (!fetch && episodes.containsKey(id))
			return episodes.get(id);
		
		String artwork;
		// Resolving the artwork may itself fetch podcast info from the API before the episodes are
		// requested.
		Podcast pod = findPodcastWithId(id);
		if (pod != null)
			artwork = pod.getArtworkUrl();
		else
			artwork = "";
		
		List<APIResponse.APIPodcastEpisode> eps = ApiClient2.INSTANCE.fetchPodcastEpisodes(id);
		// A failed fetch leaves any earlier cached episodes for this podcast untouched.
		if (eps == null)
			return null;

		List<PodcastEpisode> episodes = new ArrayList<>(eps.size());
		for (APIResponse.APIPodcastEpisode e : eps)
			episodes.add(new PodcastEpisode(e, id, artwork));
		
		this.episodes.put(id, episodes);
		return episodes;
	}
	
	public synchronized PodcastEpisode getLocalEpisode(long episodeID, long podcastID) {
		// Reads only the cache, so it returns null until getEpisodesForPodcast has loaded this
		// podcast's episodes.
		List<PodcastEpisode> eps = episodes.get(podcastID);
		if (eps == null)
			return null;
		
		return findEpisodeWithId(episodeID, eps);
	}
	
	
	private Podcast findPodcastWithId(long id) {
		Podcast pod = null;
		
		if (podcasts != null) {
			for (Podcast p : podcasts) {
				if (p.getId() == id) {
					pod = p;
					break;
				}
			}
		}
		
		if (pod == null) {
			final DaoSession session = MyApplication.getInstance().getDaoSession();
			pod = Podcast.Queries.load(session, id);

			if (pod == null) {
				final APIResponse.APIPodcastInfo apiPodcastInfo = ApiClient2.INSTANCE.fetchPodcastInfo(id);
				if (apiPodcastInfo != null)
					pod = new Podcast(apiPodcastInfo.getId(), apiPodcastInfo.getName(), apiPodcastInfo.getDescription(), apiPodcastInfo.getArtistName(), apiPodcastInfo.getArtworkUrl());
			}
			
			// The podcast is appended to the current list, which the next successful getPodcasts
			// call discards.
			if (pod != null)
				this.podcasts.add(pod);
		}
		
		return pod;
	}
	
	private static PodcastEpisode findEpisodeWithId(long id, List<PodcastEpisode> episodes) {
		PodcastEpisode toReturn = null;
		
		for (PodcastEpisode e : episodes) {
			// Episodes match on getObjectId, and the first match wins.
			if (e.getObjectId() == id) {
				toReturn = e;
				break;
			}
		}
		
		return toReturn;
	}
	
}
