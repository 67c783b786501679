package com.norvinia.library.models

/**
 * A topic group (for example "Sport") with its keywords.
 */
data class Preference(
    val name: String,
    val url: String,
    val id: Int,
    val position: Int,
    val keys: List<Key>,
    val iconUrl: String?
) {
    fun updateKeys(keys: List<Key>): Preference = copy(keys = keys)
}
