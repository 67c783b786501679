package com.garlano.ituner.usecases.playables.suggestions

/**
 * Each inner list is one slot's sources, tried in order; the delay is -1 when not configured.
 */
data class SuggestionsRemoteData(
    val scheduleDelaySeconds: Int,
    val positions: List<List<SuggestionSource>>,
)
