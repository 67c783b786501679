/*
 * Parses bracketed placeholders such as [radio_top_1] into typed tokens and replaces them in text.
 * tokenize and substitute share PLACEHOLDER_PATTERN and both go through parseToken, so a token
 * found by tokenize equals the key that substitute looks up.
 */
package com.tordato.countryradios.localpushes.spec

sealed interface PlaceholderToken {
    data class RadioTop(val position: Int) : PlaceholderToken
    data class RadioById(val id: String) : PlaceholderToken
    data object RadioFavorite : PlaceholderToken
    data class PodcastTop(val position: Int) : PlaceholderToken
    data class PodcastById(val id: String) : PlaceholderToken

    companion object {
        // Placeholders are written in square brackets, e.g. [radio_top_1]
        private val PLACEHOLDER_PATTERN = Regex("""\[([^\]]+)\]""")

        /**
         * These anchored patterns are used with find, so they match only the whole bracket
         * content. Case is ignored, so radio_fav, radio_favorite and RADIO_FAV_ULT all give
         * RadioFavorite.
         */
        private val FAVORITE_REGEX = Regex("""^radio_fav(?:orite|_ult)?$""", RegexOption.IGNORE_CASE)
        private val RADIO_TOP_REGEX = Regex("""^radio_top_(\d+)$""", RegexOption.IGNORE_CASE)
        private val RADIO_ID_REGEX = Regex("""^radio_id_(.+)$""", RegexOption.IGNORE_CASE)
        private val PODCAST_TOP_REGEX = Regex("""^podcast_top_(\d+)$""", RegexOption.IGNORE_CASE)
        private val PODCAST_ID_REGEX = Regex("""^podcast_id_(.+)$""", RegexOption.IGNORE_CASE)

        fun parseToken(token: String): PlaceholderToken? {
            if (FAVORITE_REGEX.find(token) != null) return RadioFavorite
            // Digits beyond Int range make toInt throw NumberFormatException.
            RADIO_TOP_REGEX.find(token)?.let { return RadioTop(it.groupValues[1].toInt()) }
            // The id keeps its original case, e.g. [RADIO_ID_Ab] gives RadioById("Ab").
            RADIO_ID_REGEX.find(token)?.let { return RadioById(it.groupValues[1]) }
            PODCAST_TOP_REGEX.find(token)?.let { return PodcastTop(it.groupValues[1].toInt()) }
            PODCAST_ID_REGEX.find(token)?.let { return PodcastById(it.groupValues[1]) }
            return null
        }

        fun parseTokenFromMatch(match: MatchResult): PlaceholderToken? =
            parseToken(match.groupValues[1])

        /**
         * For "[radio_top_2] or [foo]" this yields [RadioTop(2), null].
         */
        fun tokenize(text: String): List<PlaceholderToken?> =
            PLACEHOLDER_PATTERN.findAll(text).map { parseTokenFromMatch(it) }.toList()

        /**
         * With {RadioTop(2) to "X"}, "[radio_top_2] or [foo]" becomes "X or [foo]".
         */
        fun substitute(text: String, substitutions: Map<PlaceholderToken, String>): String =
            PLACEHOLDER_PATTERN.replace(text) { match ->
                substituteMatch(substitutions, match)
            }

        // Unknown or unsubstituted placeholders are left as they are
        private fun substituteMatch(
            substitutions: Map<PlaceholderToken, String>,
            match: MatchResult,
        ): CharSequence {
            val token = parseTokenFromMatch(match) ?: return match.value
            return substitutions[token] ?: match.value
        }
    }
}
