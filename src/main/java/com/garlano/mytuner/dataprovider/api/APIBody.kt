/*
 * Holds the JSON bodies that the content API's POST routes take. Each is a Moshi data class that
 * ApiClient2 builds and passes to a ContentService method as its @Body.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonClass

/**
 * Request bodies of the content API, written by their generated adapters (APIBody_<Name>JsonAdapter).
 */
class APIBody {

    /**
     * Fields are positional. requestHomeTabsAsync fills them in order with market, country,
     * language, an empty user token, the device token and the stations type.
     */
    @JsonClass(generateAdapter = true)
    data class HomeBody(
        val appCodename: String,
        val countryCode: String,
        val locale: String,
        val userToken: String,
        val deviceToken: String,
        val topType: String
    )

    /**
     * registerDevice sends serialNumber as null. It sends countryCode as null when the default
     * locale has no country.
     */
    @JsonClass(generateAdapter = true)
    data class RegisterDeviceBody(
        val serialNumber: String?,
        val deviceType: String,
        val osVersion: String,
        val locale: String?,
        val hwModel: String,
        val screenWidth: Int,
        val screenHeight: Int,
        val countryCode: String?,
        val appCodename: String,
        val appVersion: String
    )

    /**
     * pushToken has a default of an empty string, and registerPushToken uses it when given no push
     * token. Because that defaulted field comes before firebasePushToken, callers must then name
     * firebasePushToken.
     */
    @JsonClass(generateAdapter = true)
    data class RegisterPushTokenBody(
        val appCodename: String,
        val deviceToken: String,
        val pushToken: String = "",
        val firebasePushToken: String?
    )

    /** The stored listening statistics, each list one row per event (null when none is stored). */
    @JsonClass(generateAdapter = true)
    data class SyncStatsBody(
        val appCodename: String,
        val appVersion: String,
        val deviceToken: String,
        val userToken: String?,
        val playbackStats: List<Map<String, Any?>>?,
        val songStats: List<Map<String, Any?>>?,
        val appStats: List<Map<String, Any?>>?,
        val podcastStats: List<Map<String, Any?>>?,
        val volumeChangeStats: List<Map<String, Any?>>?
    )

    /**
     * searchAsync always sends an empty userToken. API.results also passes an empty deviceToken.
     */
    @JsonClass(generateAdapter = true)
    data class SearchBody(
        val appCodename: String,
        val searchTerms: String,
        val countryCode: String,
        val locale: String,
        val deviceToken: String,
        val userToken: String
    )
}
