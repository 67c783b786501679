package com.garlano.mytuner.dataprovider.api

import android.content.res.Resources
import android.os.Build
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.db.objects.VolumeEventQueries
import com.google.common.util.concurrent.ListenableFuture
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * The content API calls the app makes, over the service that [ApiClient.init] built. Asynchronous calls give
 * futures; the fetch* calls block for at most [TIMEOUT_SECONDS] and give null when the request fails.
 */
object ApiClient2 {
    private const val TIMEOUT_SECONDS = 10L

    fun getGeolocation(appCodename: String): ListenableFuture<APIResponse.Geolocation> =
        ApiClient.service.getGeolocation(appCodename)

    /**
     * Registers this device; the answer holds the device token the other calls send.
     */
    fun registerDevice(appCodename: String, versionName: String): ListenableFuture<APIResponse.RegisterDevice>? {
        val metrics = Resources.getSystem().displayMetrics
        val locale = Locale.getDefault()
        val body = APIBody.RegisterDeviceBody(
            serialNumber = null,
            deviceType = "android",
            osVersion = Build.VERSION.RELEASE ?: "",
            locale = locale.toLanguageTag(),
            hwModel = Build.MODEL ?: "",
            screenWidth = metrics.widthPixels,
            screenHeight = metrics.heightPixels,
            countryCode = locale.country.takeIf { it.isNotEmpty() },
            appCodename = appCodename,
            appVersion = versionName
        )
        return ApiClient.service.registerDevice(body)
    }

    /**
     * Registers the push service's token for the device [registerDevice] gave [deviceToken]; a null [pushToken]
     * sends the body's default.
     */
    fun registerPushToken(
        appCodename: String,
        deviceToken: String,
        firebasePushToken: String?,
        pushToken: String?
    ): ListenableFuture<APIResponse.BaseResponse> {
        val body = if (pushToken == null) {
            APIBody.RegisterPushTokenBody(appCodename, deviceToken, firebasePushToken = firebasePushToken)
        } else {
            APIBody.RegisterPushTokenBody(appCodename, deviceToken, pushToken, firebasePushToken)
        }
        return ApiClient.service.registerPushToken(body)
    }

    /**
     * Sends the stored listening statistics to the stats route and, once the server has taken them, clears the
     * stored events. With nothing stored nothing is sent. Gives whether the statistics were sent.
     */
    fun sync(session: DaoSession, appCodename: String, appVersion: String, deviceToken: String, userToken: String?): Boolean {
        val body = APIBody.SyncStatsBody(
            appCodename, appVersion, deviceToken, userToken,
            playbackStats = APIUtils.getAllPlaybackEvents(session),
            songStats = APIUtils.getAllSongEvents(session),
            appStats = APIUtils.getAllUsageEvents(session),
            podcastStats = APIUtils.getAllPodcastEvents(session)?.takeIf { it.isNotEmpty() },
            volumeChangeStats = APIUtils.getAllVolumeChangeEvents(session)
        )
        if (listOf(body.playbackStats, body.songStats, body.appStats, body.podcastStats, body.volumeChangeStats).all { it.isNullOrEmpty() }) {
            return false
        }
        val answer = await(ApiClient.service.syncStats(body))
        if (answer?.errorCode != 0) return false
        AppPlaybackEvent.deleteAll(session)
        AppSongEvent.deleteAll(session)
        AppUsageEvent.deleteAll(session)
        AppPodcastEvent.deleteAll(session)
        VolumeEventQueries.clear(session)
        return true
    }

    /**
     * Asks the content API whether the catalogue changed since [serverTimestamp] (in [locale]) and keeps the
     * request's marks the worker's throttle reads: when it was asked, when it was answered, and the locale.
     */
    fun storeResponse(session: DaoSession, serverTimestamp: Long, appCodename: String, appVersion: String, locale: String) {
        val now = (System.currentTimeMillis() / 1000).toString()
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, now)
        val answer = await(ApiClient.service.catalogUpdates(serverTimestamp, appCodename, appVersion, locale))
        if (answer?.errorCode != 0) return
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_RECEIVED, now)
        Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, locale)
    }

    fun requestHomeTabsAsync(
        market: String,
        country: String,
        language: String,
        deviceToken: String,
        stationsType: String
    ): ListenableFuture<APIResponse.Home> =
        ApiClient.service.home(APIBody.HomeBody(market, country, language, "", deviceToken, stationsType))

    fun searchAsync(
        appCodename: String,
        text: String,
        countryCode: String,
        locale: String,
        deviceToken: String
    ): ListenableFuture<APIResponse.Search> =
        ApiClient.service.search(APIBody.SearchBody(appCodename, text, countryCode, locale, deviceToken, ""))

    fun fetchPodcastInfo(podcastId: Long): APIResponse.APIPodcastInfo? =
        await(ApiClient.service.podcastInfo(podcastId))?.podcast

    fun fetchPodcastEpisodes(podcastId: Long): List<APIResponse.APIPodcastEpisode>? =
        await(ApiClient.service.podcastEpisodes(podcastId))?.episodes

    fun fetchPodcastsByCountry(countryCode: String, appCodename: String): List<APIResponse.APIPodcast>? =
        await(ApiClient.service.podcastTops(countryCode, appCodename))?.podcasts

    fun fetchExtendedInfo(podcastId: Long, appCodename: String): APIResponse.APIExtendedInfo? =
        await(ApiClient.service.extendedInfo(podcastId, appCodename))?.extendedInfo

    /**
     * Network failures (no connection, timeouts, server errors) are expected on phones and are not reported;
     * anything else, such as an answer that cannot be read, is.
     */
    fun shouldReportError(t: Throwable): Boolean {
        val cause = if (t is ExecutionException) t.cause ?: t else t
        return when (cause) {
            is IOException -> false
            is java.util.concurrent.TimeoutException -> false
            is HttpException -> cause.code() !in 500..599
            else -> true
        }
    }

    private fun <T : APIResponse.BaseResponse> await(future: ListenableFuture<T>): T? {
        return try {
            future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS)?.takeIf { it.errorCode == 0 }
        } catch (e: Exception) {
            Timber.w(e, "Content API request failed")
            null
        }
    }
}
