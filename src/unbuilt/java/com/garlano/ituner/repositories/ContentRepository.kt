package com.garlano.ituner.repositories

/**
 * Combines catalog and user data. Every call delegates directly, with no caching or
 * transformation.
 */
class ContentRepository(
    private val content: CatalogRepository,
    private val userContent: UserDataRepository
) {

    fun search(query: String) = content.search(query)

    fun getFavorites() = userContent.getRecentItems()
    /**
     * Fixed limit of 60 nearby stations.
     */
    fun getTopPodcasts() = content.getTopTracks(60)
    fun getGenreStations(genreId: Long) = content.getPodcastsByGenre(genreId)
    fun getTopStations() = content.getPopularPodcasts()
    fun getUserPodcasts() = userContent.getFavoriteItems()
    fun getRecentStations() = content.getCountries()
    fun getStationsByGenre(genreId: Long, limit: Int) = content.getStationsByGenre(genreId, limit)
    fun getStationCounts(ids: List<Long>) = content.getStationCounts(ids)
    fun getStationsLimited(limit: Int) = content.getStations(limit)
    fun hasContent(): Boolean = content.hasContent()
}
