/*
 * Produces a new random UUID as its standard hyphenated string.
 */
package com.calbevan.celldata.util

import java.util.UUID

fun randomUuid(): String {
    return UUID.randomUUID().toString()
}
