package com.drabenex.xmediator.core.api.entities

/**
 * The app's custom key/value properties sent with user properties and events. Written from its
 * callers (UserPropertiesStore builds them with the Builder; adapters and the health check read
 * [all]).
 */
class CustomProperties(val all: Map<String, Any?> = emptyMap()) {

    fun getString(key: String): String? = all[key] as? String

    override fun equals(other: Any?): Boolean = other is CustomProperties && other.all == all
    override fun hashCode(): Int = all.hashCode()
    override fun toString(): String = "CustomProperties(all=$all)"

    /** Starts from [entries] and adds or removes properties; a key added again replaces its value. */
    class Builder(entries: Map<String, Any?> = emptyMap()) {
        private val values = LinkedHashMap(entries)

        fun addBoolean(key: String, value: Boolean) = apply { values[key] = value }
        fun addInt(key: String, value: Int) = apply { values[key] = value }
        fun addLong(key: String, value: Long) = apply { values[key] = value }
        fun addDouble(key: String, value: Double) = apply { values[key] = value }
        fun addString(key: String, value: String) = apply { values[key] = value }
        fun addStringSet(key: String, value: Set<String>) = apply { values[key] = value.toSet() }
        fun remove(key: String) = apply { values.remove(key) }
        fun build(): CustomProperties = CustomProperties(LinkedHashMap(values))
    }
}
