/*
 * Adds SharedPreferences helpers that treat a missing key as null, fill defaults lazily, and store
 * objects as JSON strings through JsonMapper, with the KClass variants delegating to the
 * Type-based ones.
 */
package com.ixdatra

import android.content.SharedPreferences
import androidx.core.content.edit
import java.lang.reflect.Type
import kotlin.reflect.KClass

internal fun SharedPreferences.getBooleanOrNull(key: String, defValue: Boolean): Boolean? {
    // The key is checked first, so defValue is never what comes back.
    return if (contains(key)) {
        getBoolean(key, defValue)
    } else {
        null
    }
}

internal fun SharedPreferences.Editor.putBooleanOrRemove(key: String, value: Boolean?) =
    (if (value != null) putBoolean(key, value) else remove(key))

internal fun SharedPreferences.getStringOrPut(key: String, fallback: () -> String): String {
    val value = getString(key, null)
    // The fallback runs and is saved only when no string is stored yet.
    return value ?: fallback().also { edit { putString(key, it) } }
}

internal fun <T : Any> SharedPreferences.Editor.putObject(key: String, value: T?, clazz: KClass<T>) =
    putJson(key, value, clazz.java)

internal fun <T : Any> SharedPreferences.getObject(key: String, clazz: KClass<T>) =
    getJson<T>(key, clazz.java)

/**
 * If conversion throws, the error is logged and null goes to putString.
 */
internal fun <T> SharedPreferences.Editor.putJson(key: String, value: T?, type: Type) =
    putString(key, kotlin.runCatching { JsonMapper.toJsonOrNull(value, type) }
        .onFailure { IxdatraLog.e("Failed to convert object to JSON", it) }
        .getOrNull())

internal fun <T> SharedPreferences.getJson(key: String, type: Type): T? {
    return kotlin.runCatching {
        // Any read or parse failure yields null instead of throwing.
        getString(key, null)?.let { JsonMapper.fromJson2<T>(it, type) }
    }.getOrNull()
}
