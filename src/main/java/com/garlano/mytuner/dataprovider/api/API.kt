package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import java.util.concurrent.TimeUnit

/**
 * The blocking search calls the search repository makes, over the content API's search endpoint.
 * A failed request answers as no results.
 */
object API {

    /** Station ids (those the local database holds) and podcasts, in the API's order. */
    class SearchResults(val stations: List<Long>, val podcasts: List<APIResponse.APIPodcast>)

    private fun results(text: String, appCodename: String, countryCode: String, locale: String): List<APIResponse.SearchResult> =
        runCatching {
            ApiClient2.searchAsync(appCodename, text, countryCode, locale, "").get(10L, TimeUnit.SECONDS)
                .takeIf { it.errorCode == 0 }?.searchResults
        }.getOrNull() ?: emptyList()

    @JvmStatic
    fun search2(session: DaoSession, text: String, appCodename: String, countryCode: String, locale: String): SearchResults {
        val found = results(text, appCodename, countryCode, locale)
        val stationIds = found.filter { it.type == "radio" }.map { it.id }
        val local = Radio.mapByIds(session, stationIds)
        val podcasts = found.filter { it.type == "podcast" }.map { r ->
            APIResponse.APIPodcast().apply { id = r.id; name = r.name; artistName = r.artistName; artworkUrl = r.artworkUrl }
        }
        return SearchResults(stationIds.filter { local.containsKey(it) }, podcasts)
    }

    /** Stations (from the local database) and podcasts in one list, in the API's order. */
    @JvmStatic
    fun searchSingle(session: DaoSession, text: String, appCodename: String, countryCode: String, locale: String): List<UserSelectable> =
        results(text, appCodename, countryCode, locale).mapNotNull { r ->
            when (r.type) {
                "radio" -> Radio.getById(session, r.id)
                "podcast" -> Podcast(r.id, r.name, null, r.artistName, r.artworkUrl)
                else -> null
            }
        }
}
