package com.garlano.ituner.usecases.playables.suggestions

data class SuggestionsRemoteData(
    val scheduleDelaySeconds: Int,
    val positions: List<NotificationSuggestionsData>,
) {
    /**
     * Sealed, so a when over SuggestionSource is exhaustive without else. Only CustomPlayable
     * carries an id.
     */
    sealed interface SuggestionSource {
        data object Recent : SuggestionSource
        data object Favorite : SuggestionSource
        data object Recommended : SuggestionSource
        data object Tops : SuggestionSource
        data class CustomPlayable(val id: Long) : SuggestionSource
    }
}
