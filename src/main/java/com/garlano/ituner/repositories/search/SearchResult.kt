/*
 * Holds one search's station ids and podcasts; the no-argument form is empty, with a null
 * searchUuid.
 */
package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.api.APIResponse

class SearchResult(val stations: List<Long>,
                   val podcasts: List<APIResponse.APIPodcast>,
                   val searchUuid: String? = null) {
    constructor() : this(listOf(), listOf())
}
