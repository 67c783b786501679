/*
 * One notification's title, body and optional playable value, with placeholder parsing and
 * substitution handed to PlaceholderToken.
 */
package com.tordato.countryradios.localpushes.spec

data class LocalPushNotification(
    val title: String,
    val content: String,
    val playable: String?,
) {
    /**
     * Recomputed on each access; null entries mark bracketed text that is not a known token.
     */
    val contentTokens: List<PlaceholderToken?>
        get() = PlaceholderToken.tokenize(content)

    val titleTokens: List<PlaceholderToken?>
        get() = PlaceholderToken.tokenize(title)

    fun formatContent(substitutions: Map<PlaceholderToken, String>): String =
        PlaceholderToken.substitute(content, substitutions)

    fun formatTitle(substitutions: Map<PlaceholderToken, String>): String =
        PlaceholderToken.substitute(title, substitutions)
}
