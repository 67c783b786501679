/*
 * Finds one music track for some keywords through a Retrofit service that returns a Guava future,
 * with Moshi decoding the JSON into AppleSearch and AppleSearchResult. searchSong blocks the
 * calling thread for up to 30 seconds on that future. It then checks the first result with
 * isComplete before it asserts its fields as non-null and builds an AppleSong. Empty keywords,
 * empty or partial results, interruption, failures and timeouts all end in null.
 */
package com.garlano.mytuner.dataprovider.api.apple

import com.garlano.mytuner.dataprovider.api.ApiClient
import com.google.common.util.concurrent.ListenableFuture
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import timber.log.Timber
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Apple music song search will only return a single item.
 *
 * Not every match is returned to the caller: a result missing its track id, track name,
 * artist, artwork or preview URL is viewed as unusable by this search.
 */
object AppleSongsAPI {

    // The content API base URL setting this run uses (read on each search, as ApiClient.init sets it).
    private val service: AppleSearchService
        get() = Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(AppleSearchService::class.java)


    @JvmStatic
    fun searchSong(keywords: String, countryCode: String): AppleSong? {
        if (keywords.isEmpty()) {
            return null
        }

        // The check ignores case, so "PR" also becomes "us". The mapped code is used for the query
        // and is also stored on the returned song.
        val finalCountryCode = if ("pr".equals(countryCode, ignoreCase = true)) "us" else countryCode
        try {
            // Each access to service builds a new Retrofit instance. get() blocks here until the
            // response arrives or 30 seconds pass.
            val search = service.search(keywords, finalCountryCode)
                .get(30, TimeUnit.SECONDS)

            // A null body, a null results list or an empty list each leave firstResult null, so
            // the condition below is false.
            val firstResult = search?.results?.firstOrNull()
            // The `!!` assertions below hold only because isComplete has just checked those same
            // fields.
            if (firstResult?.run { isComplete(this, artwork) } == true) {
                return AppleSong(
                    trackId = firstResult.trackId!!,
                    trackName = firstResult.trackName!!,
                    artist = firstResult.artistName!!,
                    artworkUrl = firstResult.artwork!!,
                    countryCode = finalCountryCode,
                    previewUrl = firstResult.previewUrl!!
                )
            }
        } catch (ignored: InterruptedException) {
            // Interrupted: give up without a result
        } catch (e: ExecutionException) {
            // The future fails with an ExecutionException that wraps the error from the call or
            // from decoding. It is logged, and the method falls through to null.
            Timber.e(e)
        } catch (e: TimeoutException) {
            Timber.e(e)
        }

        return null
    }

    /**
     * artworkUrl is passed separately from result, yet the only caller passes result.artwork.
     */
    private fun isComplete(result: AppleSearchResult, artworkUrl: String?): Boolean =
        result.trackId != null &&
            result.trackName != null &&
            result.artistName != null &&
            artworkUrl != null &&
            result.previewUrl != null


    private interface AppleSearchService {

        /**
         * The query is fixed to music tracks and one result. term and country are appended as
         * query parameters that Retrofit URL-encodes.
         */
        @GET("search?media=music&entity=musicTrack&limit=1")
        fun search(
            @Query(value = "term") query: String?,
            @Query(value = "country") countryCode: String?
        ): ListenableFuture<AppleSearch>
    }

    @JsonClass(generateAdapter = true)
    class AppleSearch {

        @Json(name = "results")
        var results: List<AppleSearchResult>? = null
    }

    @JsonClass(generateAdapter = true)
    class AppleSearchResult {

        @Json(name = "artistName")
        var artistName: String? = null

        @Json(name = "trackName")
        var trackName: String? = null

        /**
         * This field reads the JSON key "artworkUrl60". AppleSong later rewrites its size token.
         */
        @Json(name = "artworkUrl60")
        var artwork: String? = null

        @Json(name = "trackId")
        var trackId: Long? = null

        @Json(name = "previewUrl")
        var previewUrl: String? = null

        override fun toString(): String =
            "AppleSearchResult(artistName=$artistName, trackName=$trackName, artwork=$artwork, trackId=$trackId, previewUrl=$previewUrl)"
    }
}
