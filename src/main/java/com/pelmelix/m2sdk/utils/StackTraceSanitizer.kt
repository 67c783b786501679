@file:JvmName("StackTraceSanitizer")

package com.pelmelix.m2sdk.utils

// List of class names or package names to remove from stack traces
val ignoredClassNames = listOf(
    "com.pelmelix.m2sdk.utils.M2ExceptionHandler",
    "com.pelmelix.m2sdk.utils.StackTraceFilter",
    "com.pelmelix.m2sdk.utils.SafeCallback",
    "com.pelmelix.m2sdk.external.M2SDK",
)

/**
 * Sanitizes a throwable's stack trace by removing entries whose class name starts with any of the ignore patterns.
 * [additionalPatterns] allows adding more patterns at runtime if needed.
 */
fun sanitizeStackTrace(
    throwable: Throwable,
    additionalPatterns: List<String> = emptyList(),
) {
    sanitizeStackTrace(
        throwable,
        ignoredClassNames + additionalPatterns,
        mutableSetOf()
    )
}

fun sanitizeStackTrace(
    throwable: Throwable,
    ignorePatterns: List<String>,
    visited: MutableSet<Throwable>
) {
    // The visited set stops infinite recursion when cause or suppressed chains refer back to an
    // exception already handled.
    if (throwable in visited) return
    visited.add(throwable)

    // The throwable is changed in place. Matching is by prefix, so a package pattern removes every
    // class beneath it.
    throwable.stackTrace = throwable.stackTrace.filterNot { element ->
        ignorePatterns.any { pattern ->
            element.className.startsWith(pattern)
        }
    }.toTypedArray()

    throwable.cause?.let { sanitizeStackTrace(it, ignorePatterns, visited) }
    for (suppressed in throwable.suppressed) {
        sanitizeStackTrace(suppressed, ignorePatterns, visited)
    }
}
