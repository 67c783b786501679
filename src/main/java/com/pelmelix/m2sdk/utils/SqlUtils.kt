@file:JvmName("SqlUtils")

package com.pelmelix.m2sdk.utils

/**
 * Appends a condition to this SQL condition string, joining it to the
 * existing conditions with " AND ".
 *
 * Nothing is appended when [whereOperator] is null or empty or [str] is empty.
 *
 * @param str Condition text to append.
 * @param whereOperator Text appended after [str], separated by a space.
 * @return Updated condition string with the new condition appropriately added.
 */
fun String.appendCondition(
    str: String,
    whereOperator: String?,
): String {
    var whereCondition = this

    if (!whereOperator.isNullOrEmpty() && str.isNotEmpty()) {
        if (whereCondition.isNotEmpty()) {
            whereCondition += " AND "
        }
        whereCondition += "$str $whereOperator"
    }

    return whereCondition
}

/**
 * Calls block with consecutive slices of at most 900 items and returns the number of calls; for
 * example, 2000 items give 3 calls of 900, 900 and 200. An empty list returns 0 without calling
 * block.
 */
suspend fun <T> forEachChunk(data: List<T>, block: suspend (List<T>) -> Unit): Int {
    val sqlQueryMaxParams = 900

    val numberOfLoops = if (data.count() == 0) 0
    else (data.count() / sqlQueryMaxParams) + 1

    if (numberOfLoops <= 0)
        return numberOfLoops

    var startLimit = 0
    var endLimit = sqlQueryMaxParams
    for (i in 1..numberOfLoops) {
        block(data.subList(
            startLimit,
            if (data.count() < endLimit) data.count() else endLimit
        ))

        startLimit = endLimit
        endLimit += sqlQueryMaxParams
    }

    return numberOfLoops
}
