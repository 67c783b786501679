/*
 * Makes random UUID strings to use as new identifiers.
 */
package com.ixdatra

import java.util.UUID

internal object UuidProvider {
    private val zeroUuidPattern = Regex("^[0]+$")

    fun newId(): String = UUID.randomUUID().toString()
}
