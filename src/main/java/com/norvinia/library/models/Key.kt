package com.norvinia.library.models

/**
 * One topic keyword of a preference, and whether the user chose it.
 */
data class Key(
    val key: String,
    val iconUrl: String,
    val subreddit: String,
    val priority: Int,
    val hierarchyLevel: Int,
    val selected: Boolean
)
