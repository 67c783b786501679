package com.ixdatra.partners.extensions

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** @throws IllegalStateException when [value] is false. */
fun test(value: Boolean) {
    check(value) { "Test failed" }
}

/** @throws IllegalStateException when the value is null. */
@OptIn(ExperimentalContracts::class)
fun <T : Any> T?.testNotNull(): T {
    contract { returns() implies (this@testNotNull != null) }
    return checkNotNull(this) { "Value was null" }
}

/** @throws IllegalStateException when the string is null or empty. */
@OptIn(ExperimentalContracts::class)
fun String?.testNotNullOrEmpty(): String {
    contract { returns() implies (this@testNotNullOrEmpty != null) }
    check(!isNullOrEmpty()) { "Value was null or empty" }
    return this
}
