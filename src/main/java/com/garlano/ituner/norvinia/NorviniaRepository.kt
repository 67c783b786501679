/*
 * Sits between app code and NorviniaDataSource, converting library playlist objects into domain
 * models and passing topic, playback-listener and listened-state calls straight through. Playlist
 * ID 0 marks the personalized playlist, which is read through the user-playlist calls; any other
 * ID goes to the per-ID playlist calls. The Single-returning methods fetch asynchronously.
 * getPlaylist, getPlaylistDetailCache and getBurst read only the data source's cache, so they
 * return null when nothing is cached for that ID.
 */
package com.garlano.ituner.norvinia

import com.garlano.ituner.norvinia.sdk.NorviniaDataSource
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.norvinia.library.models.Key
import com.norvinia.library.models.UserPreferences
import com.norvinia.library.utils.PlaybackStateListener
import io.reactivex.Single

class NorviniaRepository(
    private val dataSource: NorviniaDataSource
) {

    companion object {
        /**
         * Reserved ID for the personalized playlist, checked before every playlist lookup below.
         */
        const val PERSONALIZED_PLAYLIST_ID = 0
    }

    fun setTopics(userPreferences: UserPreferences): Single<UserPreferences> {
        return dataSource.setTopics(userPreferences)
    }

    fun setKeywordTopic(keyword: Key): Single<Boolean> {
        return dataSource.setTopic(keyword)
    }

    fun setKeywordTopics(keywords: Set<Key>): Single<Boolean> {
        return dataSource.setTopics(keywords)
    }

    fun areKeywordsSelected(keywords: List<String>): Single<List<Key>> {
        return dataSource.areKeywordsSelected(keywords)
    }

    fun getTopics(): Single<UserPreferences> {
        return dataSource.getCurrentUserTopics()
    }

    fun getPlaylists(): Single<List<NorviniaPlaylistInfo>> {
        return dataSource.getPlaylists().map { playlistDtoList ->
            playlistDtoList.map { it.toDomain() }
        }
    }

    /**
     * Null when the data source has no cached entry for this ID.
     */
    fun getPlaylist(playlistId: Int): NorviniaPlaylistInfo? {
        val user = dataSource.getPlaylistCached(playlistId)
        return user?.toDomain()
    }

    /**
     * The personalized playlist is taken from the first ready pending playlist;
     * other playlists are requested by ID.
     */
    fun getPlaylistDetail(playlistId: Int, regenerateUserPlaylist: Boolean): Single<NorviniaPlaylistDetail> {
        // Both branches yield a Playlist that the trailing map converts using the requested
        // playlistId, so the personalized playlist's detail carries ID 0.
        return if (playlistId == PERSONALIZED_PLAYLIST_ID) {
            // Waits for the first emission with isReady set, then stops listening. For example,
            // with not-ready, not-ready, ready it takes the third. If the stream ends with none
            // ready, singleOrError fails with NoSuchElementException.
            dataSource.getUserPlaylist(regenerateUserPlaylist)
                .filter { it.isReady }
                .take(1)
                .singleOrError()
                .map { it.playlist }
        } else {
            dataSource.getPlaylistDetail(playlistId)
        }.map { playlistDto ->
            playlistDto.toDomain(playlistId)
        }
    }

    fun getPlaylistDetailCache(playlistId: Int): NorviniaPlaylistDetail? {
        // Same ID split as getPlaylistDetail, but reading only cached data, so it never waits.
        return if (playlistId == PERSONALIZED_PLAYLIST_ID) {
            dataSource.getUserPlaylistCache()
        } else {
            dataSource.getPlaylistDetailCached(playlistId)
        }?.toDomain(playlistId)
    }

    /**
     * Searches the cached bursts of the given playlist. It returns null if nothing is cached or no
     * burst has this ID, and the first match if IDs repeat.
     */
    fun getBurst(burstId: String, playlistId: Int): NorviniaPlayable? {
        return if (playlistId == PERSONALIZED_PLAYLIST_ID) {
            dataSource.getUserPlaylistCache()
        } else {
            dataSource.getPlaylistDetailCached(playlistId)
        }
            ?.bursts
            ?.firstOrNull { it.id == burstId }
            ?.let {
                // Passing playlistId keeps the rebuilt playable's media ID equal to the one it was
                // found by.
                NorviniaPlayable(it, it.keywords, playlistId)
            }
    }

    fun setPlaybackListener(listener: PlaybackStateListener) {
        dataSource.setPlaybackListener(listener)
    }

    fun removePlaybackListener(listener: PlaybackStateListener) {
        dataSource.removePlaybackListener(listener)
    }

    fun startPlaybackListener() {
        dataSource.startPlaybackListener()
    }

    fun stopPlaybackListener() {
        dataSource.stopPlaybackListener()
    }

    /**
     * Return type is whatever the data source returns for this burst ID.
     */
    fun getAdUrlFromBurst(burstId: String) = dataSource.getAdUrlFromBurst(burstId)

    fun setBurstListened(burstId: String) {
        dataSource.setBurstListened(burstId)
    }

    fun hasSelectedAnyTopic(): Single<Boolean> {
        return dataSource.hasSelectedAnyTopic()
    }

}
