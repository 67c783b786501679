package com.tordato.countryradios.localpushes.spec

/**
 * The user groups a local push is meant for; [key] names the category in the remote config, [id] numbers its
 * alarms and notifications; every category is enabled.
 */
enum class LocalPushCategory(val key: String, val isEnabled: Boolean = true) {
    PLAY_RADIO_LESS_THAN_1("play_radio_less_than_1"),
    ZAPPING_BETWEEN_0_AND_3("zapping_between_0_and_3"),
    ZAPPING_GREATER_THAN_3("zapping_greater_than_3"),
    PODCAST_PLAYS_GREATER_THAN_0("podcast_plays_greater_than_0"),
    CHURNED_7_DAYS_OR_MORE("churned_7_days_or_more");

    val id: Int get() = ordinal

    companion object {
        val all: List<LocalPushCategory> = entries

        fun fromKey(key: String): LocalPushCategory? = entries.firstOrNull { it.key == key }
    }
}
