/*
 * Reads the Google advertising ID through Play services and keeps the last usable value in
 * preferences. getGoogleAdvertisingId falls back to that stored value when the live lookup yields
 * nothing or throws. The limit-ad-tracking check does the same lookup but caches nothing.
 */
@file:JvmName("AdvertiserUtils")

package io.vallelin.locs.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.vallelin.locs.common.storage.provideCustomSharedPrefs
import timber.log.Timber as XLog

const val ACCOUNT_TYPE = "com.google"
private const val GOOGLE_ADVERTISING_ID_HASH = "x.adid.key"

/**
 * When commitNow is true the edit is written synchronously with commit; when false it is queued
 * with an asynchronous apply.
 */
fun cacheGaid(sharedPreferences: SharedPreferences, advertisingId: String, commitNow: Boolean = true) {
    val editor = sharedPreferences.edit().putString(GOOGLE_ADVERTISING_ID_HASH, advertisingId)
    if (commitNow) {
        editor.commit()
    } else {
        editor.apply()
    }
}

fun getGoogleAdvertisingId(context: Context, sharedPreferences: SharedPreferences = provideCustomSharedPrefs(context)): String? {

    var advertisingId: String? = null
    try {
        advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context)?.id

        // Only a non-null, non-blank id overwrites the cache; a null or blank id falls back to the
        // stored value.
        if (isGoogleIdEligible(advertisingId)) {
            cacheGaid(sharedPreferences, advertisingId!!)
        } else {
            advertisingId = retrieveCachedGaid(sharedPreferences)
        }

    } catch (throwable: Throwable) {
        XLog.Forest.w(throwable)
        // If the failure came after the id was read, for example while caching it, the live id is
        // kept; otherwise the cached one is used.
        if (advertisingId == null) {
            advertisingId = retrieveCachedGaid(sharedPreferences)
        }
    }
    return advertisingId
}

fun isGoogleIdEligible(value: String?): Boolean = value != null && !value.isBlank()

fun isLimitAdTrackingEnabled(context: Context): Boolean {
    val limitAdTracking: Boolean
    var advertisingIdInfo: AdvertisingIdClient.Info? = null
    try {
        advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
    } catch (throwable: Throwable) {
        XLog.Forest.w(throwable)
    }
    // A lookup that failed or returned null is reported as tracking not limited.
    limitAdTracking = if (advertisingIdInfo == null) false else advertisingIdInfo.isLimitAdTrackingEnabled
    return limitAdTracking
}

fun retrieveCachedGaid(sharedPreferences: SharedPreferences): String? =
        sharedPreferences.getString(GOOGLE_ADVERTISING_ID_HASH, null)
