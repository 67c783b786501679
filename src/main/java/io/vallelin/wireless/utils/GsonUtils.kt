/*
 * Converts any object to a Gson JsonObject by serializing it to a JSON string and parsing that
 * string back.
 */
package io.vallelin.wireless.utils

import com.google.gson.Gson
import com.google.gson.JsonObject

fun Any.toJsonObject(gson: Gson): JsonObject = gson.fromJson(gson.toJson(this), JsonObject::class.java)

fun Any?.toJsonObjectOrNull(gson: Gson): JsonObject? = this?.toJsonObject(gson)
