package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Station and podcast search. Blank text returns an empty result without any request.
 */
interface SearchRepository {
    fun search(searchText: String): SearchResult
    fun searchSingle(searchText: String): List<UserSelectable>
    /** Reports the click on a result of the search that answered [searchUuid] (position 1-based). */
    fun trackClick(searchUuid: String, position: Int, type: SearchType, objectId: Long)
}
