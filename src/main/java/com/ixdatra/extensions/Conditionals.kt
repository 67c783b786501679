/*
 * Conditional helpers: onlyIf runs the block or yields null, and requireNotFalse throws only on
 * false.
 */
package com.ixdatra.extensions

inline fun <T> onlyIf(condition: Boolean, block: () -> T): T? = if (condition) block() else null

public inline fun requireNotFalse(value: Boolean?, lazyMessage: () -> Any = { "Required value was false." }) {
    if (value == false) {
        val message = lazyMessage()
        throw IllegalArgumentException(message.toString())
    }
}
