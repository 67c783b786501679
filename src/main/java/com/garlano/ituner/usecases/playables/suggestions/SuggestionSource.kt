/*
 * Sources a widget position can draw a radio from: a fixed playable ID, or recommended, top,
 * favorite or recent items.
 */
package com.garlano.ituner.usecases.playables.suggestions

sealed class SuggestionSource {
    data class CustomPlayable(val playableId: Long) : SuggestionSource()

    object RecommendedSource : SuggestionSource()

    object TopsSource : SuggestionSource()

    object FavoriteSource : SuggestionSource()

    object RecentSource : SuggestionSource()
}
