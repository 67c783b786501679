/*
 * Renders a Bundle as braces around comma-separated key:value pairs, recursing into nested
 * Bundles, and stores an enum's name under a fixed key.
 */
package com.cyleren

import android.os.Bundle

fun Bundle.toReadableString(): String {
    val builder = StringBuilder('{'.toString())
    var firstArgument = true
    // Keys a=1 and b holding a Bundle with c=2 give "{a:1,b:{c:2}}", in keySet order.
    for (key in this.keySet()) {
        if (!firstArgument)
            builder.append(',')
        firstArgument = false

        val value = this.get(key)
        if (value is Bundle) {
            builder.append(key)
                .append(':')
                .append(value.toReadableString())
        } else {
            builder.append(key)
                .append(':')
                .append(value)
        }
    }
    builder.append('}')
    return builder.toString()
}

fun Bundle.putExecutionType(executionType: Enum<*>?) {
    // A null enum stores a null string.
    putString("EXECUTION_TYPE", executionType?.name)
}
