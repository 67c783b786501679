package com.ixdatra.extensions

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** @throws IllegalArgumentException when the string is null or empty. */
@OptIn(ExperimentalContracts::class)
fun String?.requireNotEmpty(): String {
    contract { returns() implies (this@requireNotEmpty != null) }
    require(!isNullOrEmpty()) { "Value was null or empty" }
    return this
}

/** @throws IllegalArgumentException when any of the strings is null or empty. */
fun requireNoneEmpty(vararg values: String?) {
    values.forEach { it.requireNotEmpty() }
}
