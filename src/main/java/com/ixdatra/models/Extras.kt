package com.ixdatra.models

/**
 * Free-form settings of one partner from the remote config, read by key.
 */
class Extras(private val values: Map<String, Any?>) {

    fun getString(key: String): String? = values[key] as? String

    fun getBoolean(key: String): Boolean? = values[key] as? Boolean

    fun getMap(key: String): Map<String, Any?>? =
        (values[key] as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }
}
