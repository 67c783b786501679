/*
 * Describes remote suggestion settings as a schedule delay in seconds plus a list of sources for
 * each position. The nested sealed SuggestionSource names the source kinds, and CustomPlayable
 * carries an id.
 */
package com.garlano.ituner.usecases.playables.suggestions

data class SuggestionsRemoteData(
    val scheduleDelaySeconds: Int,
    val positions: List<List<com.garlano.ituner.usecases.playables.suggestions.SuggestionSource>>,
) {
    sealed interface SuggestionSource {
        data object Recent : SuggestionSource
        data object Favorite : SuggestionSource
        data object Recommended : SuggestionSource
        data object Tops : SuggestionSource
        data class CustomPlayable(val id: Long) : SuggestionSource
    }
}
