/*
 * Forwards each call to CatalogRepository or UserDataRepository without adding logic, so limits,
 * empty results and exceptions are those of the target method.
 */
package com.garlano.ituner.repositories

class ContentRepository(
    private val catalogRepository: CatalogRepository,
    private val userDataRepository: UserDataRepository
) {

    fun search(query: String) = catalogRepository.search(query)

    /**
     * Names do not map one to one onto their targets: getFavorites returns recentItems and
     * getUserPodcasts returns favoriteItems.
     */
    fun getFavorites() = userDataRepository.recentItems
    fun getTopPodcasts() = catalogRepository.getTopTracks(60)
    fun getGenreStations(genreId: Long) = catalogRepository.getPodcastsByGenre(genreId)
    fun getTopStations() = catalogRepository.getPopularPodcasts()
    fun getUserPodcasts() = userDataRepository.favoriteItems
    fun getRecentStations() = catalogRepository.getCountries()
    fun getStationsByGenre(genreId: Long, limit: Int) = catalogRepository.getStationsByGenre(genreId, limit)
    fun getStationCounts(ids: List<Long>) = catalogRepository.getStationCounts(ids)
    fun getStationsLimited(limit: Int) = catalogRepository.getStations(limit)
    fun hasContent(): Boolean = catalogRepository.hasContent()
}
