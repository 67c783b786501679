/*
 * Predicate over Key that is true when any keyword has an equal key field, so an empty set matches
 * nothing.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Key

class KeywordMatcher(
    private val keywords: Set<Key>
) : (Key) -> Boolean {
    override fun invoke(key: Key): Boolean {
        return keywords.any {
            key.key == it.key
        }
    }
}
