package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Station and podcast search. Blank text returns an empty result without any request.
 */
interface SearchRepository {
    fun search(searchText: String): SearchResult
    fun searchSingle(searchText: String): List<UserSelectable>
}
