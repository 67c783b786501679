/*
 * Wraps one shared Gson instance behind typed parse and serialize calls, and each call delegates
 * straight to that gson field.
 */
package io.vallelin.locs.common.utils

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GsonHelper() {


    /**
     * serializeSpecialFloatingPointValues lets Gson write NaN and Infinity instead of throwing on
     * them.
     */
    var gson = GsonBuilder().apply { serializeSpecialFloatingPointValues() }.create()

    fun <T> fromJson(jsonString: String, aTypeToken: TypeToken<T>): T {
        return gson.fromJson(jsonString, aTypeToken.type)
    }

    fun <T> fromJson(json: String?, aClass: Class<T>): T {
        return gson.fromJson(json, aClass)
    }

    fun toJson(any: Any): String = gson.toJson(any)

    fun toJson(any: Any, type: Type): String = gson.toJson(any, type)
}
