/*
 * Keeps podcast and episode data in a process-wide singleton, answering lookups from memory first,
 * then the database, then the remote API. The podcast list is an immutable list that is swapped
 * whole under the object's lock, so readers take a snapshot that cannot change while they use it.
 * The same list is saved as JSON in the default shared preferences so it survives restarts.
 * Episodes are cached per podcast id in a map guarded by the same lock; only getEpisodes fills it,
 * and getEpisode reads it without going to the network.
 */
package com.garlano.ituner.repositories

import androidx.preference.PreferenceManager
import com.garlano.ituner.AppApplication
import com.garlano.ituner.application.AppState
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import org.json.JSONArray
import org.json.JSONObject

object PodcastRepository {

    /**
     * Keyed by podcast id and written only inside the synchronized getEpisodes; a refresh replaces
     * an entry whole rather than merging into it.
     */
    private val episodesCache =  HashMap<Long, List<PodcastEpisode>>(4)
    /**
     * Replaced as a whole and never changed in place, so a reference taken under the lock stays
     * consistent after the lock is released.
     */
    private var cachedPodcasts: List<Podcast> = emptyList()

    fun findPodcast(podcastId: Long): Podcast? {
        // In-memory lookup
        val snapshot = synchronized(this) { cachedPodcasts }
        // The lock covers only the read, so the database and API calls below run without holding
        // it.
        snapshot.find { it.id == podcastId }?.let { return it }

        // Database lookup
        val db = AppApplication.getInstance().getDatabase()
        val dbResult = Podcast.Queries.load(db, podcastId)

        // API call
        val podcast = dbResult
            ?: ApiClient2.fetchPodcastInfo(podcastId)?.let {
                // Unlike fetchPodcast, this passes the API description through as it is, without
                // defaulting it to an empty string.
                Podcast(it.id, it.name, it.description, it.artistName, it.artworkUrl)
            }
            ?: return null

        // Remember the podcast in memory
        val updated = snapshot.toMutableList()
        updated.add(podcast)
        synchronized(this) { cachedPodcasts = updated.toList() }
        return podcast
    }

    /**
     * Returns the in-memory list if it has entries. Otherwise it reads the preferences copy and
     * keeps it in memory only when it is non-empty, so an empty result is read from disk again on
     * the next access.
     */
    val podcasts: List<Podcast>
        get() {
            synchronized(this) {
                if (cachedPodcasts.isNotEmpty()) {
                    return cachedPodcasts
                }
            }

            val diskCache = loadCachedPodcasts()
            return if (diskCache.isNotEmpty()) {
                synchronized(this) {
                    cachedPodcasts = diskCache
                }
                diskCache
            } else {
                diskCache
            }
        }

    fun getPodcast(podcastId: Long): Podcast? {
        return findPodcast(podcastId)
    }

    /**
     * Holds the object lock for the whole call, including the network fetch, so concurrent callers
     * wait for each other even for different podcasts. A cached entry is returned unless
     * forceRefresh is set. A null API result leaves any earlier entry in place and returns null.
     */
    @Synchronized
    fun getEpisodes(podcastId: Long, forceRefresh: Boolean): List<PodcastEpisode>? {
        if (!forceRefresh && episodesCache.containsKey(podcastId)) {
            return episodesCache[podcastId]
        }

        val podcast = findPodcast(podcastId)
        // Each episode gets the podcast's artwork, or an empty artwork string if the podcast can't
        // be found.
        val artworkUrl = podcast?.artworkUrl ?: ""

        return ApiClient2.fetchPodcastEpisodes(podcastId)?.map {
            PodcastEpisode(it, podcastId, artworkUrl)
        }?.also {
            episodesCache[podcastId] = it
        }
    }

    fun getEpisode(episodeId: Long, podcastId: Long): PodcastEpisode? {
        // Reads only the episode cache, so it returns null until getEpisodes has loaded that
        // podcast, and also when the episode id isn't in the loaded list.
        synchronized(this) { episodesCache[podcastId] }?.forEach { episode ->
            if (episode.objectId == episodeId) {
                return episode
            }
        }
        return null
    }

    fun getExtendedInfo(podcastId: Long, appCodename: String): APIResponse.APIExtendedInfo? {
        return ApiClient2.fetchExtendedInfo(podcastId, appCodename)
    }

    fun fetchPodcast(podcastId: Long): Podcast? {
        return ApiClient2.fetchPodcastInfo(podcastId)?.let {
            // A missing description becomes an empty string, and the result is not cached
            // anywhere.
            Podcast(it.id, it.name, it.description ?: "", it.artistName, it.artworkUrl)
        }
    }

    /**
     * When the API succeeds, the fetched list replaces the in-memory list and is written to
     * preferences. When it fails, the current in-memory list is returned, and null is returned
     * only if that list is also empty. For example, a failed call on a fresh start gives null,
     * while the same failure after an earlier success gives the old list.
     */
    fun fetchPodcastsByCountry(countryCode: String): List<Podcast>? {
        val apiResult = ApiClient2.fetchPodcastsByCountry(countryCode, AppState.appCodename)

        val resultPodcasts = apiResult?.map {
            Podcast(it.id, it.name, null, it.artistName, it.artworkUrl)
        }

        return synchronized(this) {
            resultPodcasts?.let {
                cachedPodcasts = it
                saveCachedPodcasts(cachedPodcasts)
            }
            if (cachedPodcasts.isEmpty() && apiResult == null) {
                return null
            }
            cachedPodcasts
        }
    }

    fun loadCachedPodcasts(): List<Podcast> {
        return try {
            val prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance().applicationContext)
            // A missing key means nothing has been saved yet, and the result is an empty list.
            val json = prefs.getString("cached_podcasts_json", null) ?: return emptyList()

            val array = JSONArray(json)
            mutableListOf<Podcast>().apply {
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // The description is not stored, so podcasts restored from preferences always
                    // have a null description.
                    add(
                        Podcast(
                            id = obj.getLong("id"),
                            name = obj.getString("name"),
                            description = null,
                            artistName = obj.getString("artist"),
                            artworkUrl = obj.getString("artworkUrl")
                        )
                    )
                }
            }
        } catch (_: Throwable) {
            // Any parse or storage error, including a missing field in one entry, discards the
            // whole list instead of returning the entries read so far.
            emptyList()
        }
    }

    fun saveCachedPodcasts(list: List<Podcast>) {
        try {
            val array = JSONArray()
            for (p in list) {
                val obj = JSONObject()
                obj.put("id", p.id)
                obj.put("name", p.name)
                obj.put("artist", p.artist)
                obj.put("artworkUrl", p.artworkUrl)
                array.put(obj)
            }

            val prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance().applicationContext)
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so a later loadCachedPodcasts sees the new value.
            prefs.edit().putString("cached_podcasts_json", array.toString()).apply()
        } catch (_: Throwable) {
            // Serialization and storage errors are ignored
        }
    }
}
