/*
 * Runs station and podcast searches against the content API. Each public entry turns away blank
 * text, strips a fixed set of station-type words from the query and collapses whitespace, then
 * calls API with the database session, app codename, country preference and device locale. search
 * wraps the stations and podcasts in a SearchResult, searchSingle returns the API's list
 * unchanged, and trackClick only logs.
 */
package com.garlano.ituner.repositories.search

import android.app.Application
import android.os.Build
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import java.util.Locale
import timber.log.Timber
import java.util.regex.Pattern

object SearchRepositoryImpl : SearchRepository {

    /**
     * The pattern is case-sensitive and also matches inside words, and the result is not trimmed.
     * For example, "Rock FM  101" becomes "Rock   101" and then "Rock 101", while "FM 101" is sent
     * as " 101".
     */
    private fun execute(searchText: String): SearchResult {
        val intervalo = "radio|FM|AM|unknown|DAB|kbps|MHz|rádio|无线电|radyo|Радио|Радіо|ラジオ|라디오|rádió|रेडियो|Útvarp|Rozhlas|راديو|电台|電台"
        val p = Pattern.compile(intervalo)
        val m = p.matcher(searchText)
        var finalStr = m.replaceAll("")
        val p2 = Pattern.compile("\\s+")
        val m2 = p2.matcher(finalStr)
        finalStr = m2.replaceAll(" ")
        val legacyApp = MyApplication.getInstance()
        val daoSession = legacyApp.daoSession
        val userProfileData = CountryPreferences.countryCode
        val searchResult = API.search2(
                daoSession,
                finalStr,
                AppState.appCodename,
                userProfileData,
                getLocale(legacyApp).toString())
        // Only stations and podcasts are copied from the API response, so the result's searchUuid
        // stays null.
        return SearchResult(searchResult.stations, searchResult.podcasts)
    }

    /**
     * Applies the same query cleaning as execute, so a change to the word list has to be made in
     * both places.
     */
    private fun executeSingle(searchText: String): List<UserSelectable> {
        val intervalo = "radio|FM|AM|unknown|DAB|kbps|MHz|rádio|无线电|radyo|Радио|Радіо|ラジオ|라디오|rádió|रेडियो|Útvarp|Rozhlas|راديو|电台|電台"
        val p = Pattern.compile(intervalo)
        val m = p.matcher(searchText)
        var finalStr = m.replaceAll("")
        val p2 = Pattern.compile("\\s+")
        val m2 = p2.matcher(finalStr)
        finalStr = m2.replaceAll(" ")

        val legacyApp = MyApplication.getInstance()
        val daoSession = legacyApp.daoSession
        val userProfileData = CountryPreferences.countryCode

        return API.searchSingle(
                daoSession,
                finalStr,
                AppState.appCodename,
                userProfileData,
                getLocale(legacyApp).toString())
    }

    /**
     * On API 24 and up this reads the first entry of the configuration's locale list, and on older
     * versions the single deprecated locale field. Its toString, such as en_US, is what gets sent
     * to the API.
     */
    private fun getLocale(application: Application): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            application.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            application.resources.configuration.locale
        }
    }

    /**
     * Blank or whitespace-only text returns an empty result without touching the database or the
     * network.
     */
    override fun search(searchText: String): SearchResult {
        return if (searchText.isBlank()) SearchResult() else execute(searchText)
    }

    override fun searchSingle(searchText: String): List<UserSelectable> {
        return if (searchText.isBlank()) listOf() else executeSingle(searchText)
    }

    // The content API's search answers carry no search uuid here (API.search2 keeps none), so no
    // click reaches this; the API has no search-feedback call to send it with.
    override fun trackClick(searchUuid: String, position: Int, type: SearchType, objectId: Long) {
        Timber.d("Search click not reported: %s #%d %s %d", searchUuid, position, type, objectId)
    }
}
