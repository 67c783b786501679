/*
 * Kotlin helpers around Gson. getType and getTypeToken capture a full generic type, provideGson
 * hands out a Gson that accepts special floating-point values, and toJsonString turns any object
 * into JSON.
 */
@file:JvmName("GsonUtils")

package io.vallelin.locs.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

inline fun <reified T> getType(): Type {
    // The anonymous TypeToken subclass keeps the reified generic arguments, for example
    // List<String>, which a plain class literal would lose.
    return object : TypeToken<T>() {}.type
}

inline fun <reified T> getTypeToken(): TypeToken<T> {
    return object : TypeToken<T>() {}
}

fun provideGson(
    gson: Gson = GsonBuilder().apply {
        // Lets NaN and Infinity be written instead of making serialization throw.
        serializeSpecialFloatingPointValues()
    }.create()
): Gson {

    return gson
}

inline fun Any.toJsonString(
    prettyPrint: Boolean = false,
    gsonBuilder: GsonBuilder = GsonBuilder()
): String {
    // This changes the builder that was passed in, so a caller-supplied builder stays set to
    // pretty printing afterwards.
    if (prettyPrint) gsonBuilder.setPrettyPrinting()

    return gsonBuilder.create().toJson(this)
}
