package com.ixdatra.atomic

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A once-only switch: set() is true only for the call that turns it on; reset() turns it off again.
 */
class AtomicFlag {

    private val value = AtomicBoolean(false)

    fun set(): Boolean = value.compareAndSet(false, true)

    fun isSet(): Boolean = value.get()

    fun reset() {
        value.set(false)
    }

    /** Sets the flag, or throws when it was already set. */
    fun require() {
        check(set()) { "Already set" }
    }
}
