/*
 * Masks text: "abcdef" becomes "••••cdef"; four or fewer characters give only "••••".
 */
package com.ixdatra

internal fun String.mask() = if (length > 4) {
    "•".repeat(4) + takeLast(4)
} else {
    "•".repeat(4)
}
