/*
 * Turns a targeting map into a comma-separated string of key:value pairs. Entries whose value type
 * is not supported are dropped. A list value expands into one pair per supported element under the
 * same key.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import kotlin.reflect.KClass

class TargetingParser {

    fun toKeywords(targeting: Map<String, Any>): String {
        return targeting.entries.map { Entry(it.key, it.value) }.joinSupportedEntries()
    }

    private fun List<Entry>.joinSupportedEntries(): String {
        return filter { entry ->
            supportedTypes.any { it.isInstance(entry.value) }
        }.joinToString(",") { it.expandEntry() }
    }

    private fun Entry.expandEntry(): CharSequence {
        val (key, value) = this
        // For key "a" mapped to [1, "x", 2L], the result is "a:1,a:x", because Long is not
        // supported.
        return when (value) {
            is List<*> -> value.map { Entry(key, it!!) }.joinSupportedEntries()
            else -> "$key:$value"
        }

    }

    private data class Entry(val key: String, val value: Any)

    private companion object {
        val supportedTypes: List<KClass<out Any>> = listOf(
            Boolean::class,
            Int::class,
            String::class,
            Float::class,
            Double::class,
            List::class
        )
    }
}
