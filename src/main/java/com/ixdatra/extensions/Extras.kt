/*
 * Builds Extras from pairs and reads map entries filtered to type T.
 */
package com.ixdatra.extensions

import com.ixdatra.models.Extras

inline fun extrasOf(vararg pairs: Pair<String, Any?>): Extras {
    return Extras(mapOf(*pairs))
}

inline fun <reified T> Extras.getMapWithType(key: String): Map<String, T>? {
    // Drops null or non-T values, e.g. {a=1, b="x"} read as Int gives {a=1}.
    return getMap(key)
        ?.mapValues { it.value as? T }
        ?.filterValues { it != null }
        ?.mapValues { it.value as T }
}
