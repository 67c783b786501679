/*
 * Sends every conversion between JSON text, objects and maps through the shared dateGson instance,
 * so all of them use the same Gson settings.
 */
package com.ixdatra

import java.lang.reflect.Type
import kotlin.reflect.KClass

object JsonMapper {
    fun <T : Any> fromJsonClass(json: String, clazz: KClass<out T>): T =
        fromJson2(json, clazz.java)

    fun <T> fromJson2(json: String, type: Type): T =
        dateGson.fromJson(json, type)

    /**
     * Turns the map into JSON and then parses that JSON, so Gson builds a typed object from the
     * map's entries.
     */
    fun <T : Any> fromMap(map: Map<*, *>, clazz: KClass<out T>): T {
        val json = toJsonClass(map, Map::class)
        return fromJsonClass(json, clazz)
    }

    fun toJsonClass(obj: Any, clazz: KClass<*>): String =
        toJson2(obj, clazz.java)

    /**
     * Without a type, the object's runtime class is used.
     */
    fun toJson2(obj: Any, type: Type? = null): String =
        dateGson.toJson(obj, type ?: obj::class.java)

    fun toJsonOrNull(obj: Any?, type: Type?): String? = obj?.let { toJson2(it, type) }

}
