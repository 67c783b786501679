/*
 * Splits a comma-separated string into parsed items and saves them all through the parser's config
 * repository.
 */
package com.weldedor.android.xmediator.core.internal

internal class CommaListLambda(val parser: ItemParser, val csv: String) {
    suspend operator fun invoke() {
        // Each comma-separated piece becomes one item, so "a,b" yields two items. An empty string
        // still yields one empty piece.
        val items = csv.split(",").map { ItemParser.parseItem(it) }
        parser.configRepository.save(items)
    }
}
