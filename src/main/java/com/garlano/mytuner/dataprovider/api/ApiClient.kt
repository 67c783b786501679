/*
 * Builds the one Retrofit service that all content API calls go through. service and baseUrl are
 * lateinit, so reading either before init throws UninitializedPropertyAccessException. The base
 * URL is read once in init, so changing the preference later has no effect until init runs again.
 * Every call returns a Guava ListenableFuture, and bodies and answers are converted with the Moshi
 * instance passed to init.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.mytuner.dataprovider.R
import com.google.common.util.concurrent.ListenableFuture
import com.squareup.moshi.Moshi
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Holds the Retrofit service of the content API. [init] runs once at application start; the base URL is the
 * setting [PREF_KEY_BASE_URL] of the default preferences, else the resource content_api_base_url.
 */
object ApiClient {
    /**
     * Any stored string here, even an empty one, overrides the resource, because only a null read
     * falls through to it.
     */
    const val PREF_KEY_BASE_URL = "pref_key_content_api_base_url"

    /**
     * Only init assigns this. Calling init again swaps in a new service, while earlier callers
     * keep the old one.
     */
    lateinit var service: ContentService
        private set

    lateinit var baseUrl: String
        private set

    /** The content API base URL this run uses (the metadata service answers under it too). */
    fun baseUrlSetting(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PREF_KEY_BASE_URL, null) ?: context.getString(R.string.content_api_base_url)

    /**
     * Retrofit's baseUrl throws IllegalArgumentException when the URL is invalid or its path does
     * not end in "/". In that case service is left unset, but baseUrl has already been assigned.
     */
    fun init(context: Context, moshi: Moshi) {
        baseUrl = baseUrlSetting(context)
        // The disk cache is 5 * 1024 * 1024 = 5,242,880 bytes under cacheDir/api. Connecting and
        // reading each time out after 10 seconds, the same as ApiClient2's blocking waits.
        val client = OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "api"), 5L * 1024 * 1024))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        // The Guava adapter lets ContentService methods return ListenableFuture. The Moshi
        // converter writes the APIBody classes and reads the APIResponse classes.
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ContentService::class.java)
    }

    /**
     * Paths have no leading slash, so they resolve under the base URL's path. A leading "/" would
     * resolve them from the host root instead.
     */
    interface ContentService {
        @GET("v1/geolocation")
        fun getGeolocation(@Query("app_codename") appCodename: String): ListenableFuture<APIResponse.Geolocation>

        @POST("v1/devices")
        fun registerDevice(@Body body: APIBody.RegisterDeviceBody): ListenableFuture<APIResponse.RegisterDevice>

        @POST("v1/devices/push-token")
        fun registerPushToken(@Body body: APIBody.RegisterPushTokenBody): ListenableFuture<APIResponse.BaseResponse>

        /**
         * Only errorCode of this answer is read: ApiClient2.storeResponse records the received
         * time and locale only when it is 0.
         */
        @GET("v1/catalog/updates")
        fun catalogUpdates(
            @Query("since") since: Long,
            @Query("app_codename") appCodename: String,
            @Query("app_version") appVersion: String,
            @Query("locale") locale: String
        ): ListenableFuture<APIResponse.BaseResponse>

        @POST("v1/stats")
        fun syncStats(@Body body: APIBody.SyncStatsBody): ListenableFuture<APIResponse.BaseResponse>

        @POST("v1/home")
        fun home(@Body body: APIBody.HomeBody): ListenableFuture<APIResponse.Home>

        @POST("v1/search")
        fun search(@Body body: APIBody.SearchBody): ListenableFuture<APIResponse.Search>

        @GET("v1/podcasts")
        fun podcastTops(
            @Query("country_code") countryCode: String,
            @Query("app_codename") appCodename: String
        ): ListenableFuture<APIResponse.PodcastTops>

        /**
         * The podcast id is put into the path. The podcast's details come back under the podcast
         * field of the answer.
         */
        @GET("v1/podcasts/{id}")
        fun podcastInfo(@Path("id") podcastId: Long): ListenableFuture<APIResponse.PodcastInfo>

        @GET("v1/podcasts/{id}/episodes")
        fun podcastEpisodes(@Path("id") podcastId: Long): ListenableFuture<APIResponse.PodcastEpisodes>

        @GET("v1/podcasts/{id}/extended-info")
        fun extendedInfo(
            @Path("id") podcastId: Long,
            @Query("app_codename") appCodename: String
        ): ListenableFuture<APIResponse.PodcastEpisodeExtendedInfo>
    }
}
