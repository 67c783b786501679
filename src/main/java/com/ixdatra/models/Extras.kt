package com.ixdatra.models

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Free-form settings of one partner from the remote config, read by key. In JSON it is the plain
 * object of its values.
 */
@JsonAdapter(Extras.GsonAdapterFactory::class)
class Extras(private val values: Map<String, Any?>) {

    fun getString(key: String): String? = values[key] as? String

    fun getBoolean(key: String): Boolean? = values[key] as? Boolean

    fun getMap(key: String): Map<String, Any?>? =
        (values[key] as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }

    internal class GsonAdapterFactory : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
            val maps = gson.getAdapter(object : TypeToken<Map<String, Any?>>() {})
            return object : TypeAdapter<Extras>() {
                override fun write(out: JsonWriter, value: Extras?) {
                    maps.write(out, value?.values)
                }

                override fun read(reader: JsonReader): Extras? = maps.read(reader)?.let { Extras(it) }
            } as TypeAdapter<T>
        }
    }
}
