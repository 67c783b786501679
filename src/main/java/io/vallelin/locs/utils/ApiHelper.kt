/*
 * Reads an API key from the application's manifest meta-data. provideApiKey tries the fixed key
 * first; if that is absent, fallbackToLegacyMetaDataName lazily filters the bundle's keys in order
 * and picks the first that passes every shape check. Missing package info, meta-data or key gives
 * an empty string.
 */
@file:JvmName("ApiHelper")

package io.vallelin.locs.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

internal fun fallbackToLegacyMetaDataName(bundle: Bundle?): String? {
    return bundle?.let {
        bundle.keySet()
            .asSequence()
            .filter { it.startsWith("io.") }
            .filter { it.endsWith(".ApiKey") }
            .filter { getMiddleKeyString(it).length == 5 }
            .filter { getMiddleKeyString(it).lastOrNull() == 'e' }
            .filter { getMiddleKeyString(it)[1] == 'm' }
            .firstOrNull()
    }
}

/**
 * Drops text through the first dot, then from the last dot onward, so "io.ab.cd.ApiKey" gives
 * "ab.cd".
 */
internal fun getMiddleKeyString(key: String) = key.substringAfter(delimiter = ".").run {
    lastIndexOf(".").let {
        if (it != -1) {
            substring(0, it)
        } else {
            this
        }
    }
}

internal fun getStringFromBundleWithKey(key: String?, metaData: Bundle) = key?.let {
    metaData.getString(key, null)
}

/**
 * Prefers "io.vallelin.ApiKey", then the legacy key; empty string when neither exists.
 */
fun provideApiKey(context: Context): String {
    return context.packageManager?.getApplicationInfo(
        context.packageName, PackageManager.GET_META_DATA
    )?.metaData?.let { metaData ->
        getStringFromBundleWithKey("io.vallelin.ApiKey", metaData)
            ?: getStringFromBundleWithKey(fallbackToLegacyMetaDataName(metaData), metaData)
    }.orEmpty()
}
