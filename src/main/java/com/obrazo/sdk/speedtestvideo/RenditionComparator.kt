/*
 * Orders Int/Long pairs by the Long, breaking ties by the Int, both ascending.
 */
package com.obrazo.sdk.speedtestvideo

object RenditionComparator : Comparator<Pair<Int, Long>> {
    override fun compare(a: Pair<Int, Long>, b: Pair<Int, Long>): Int = when {
        a.second == b.second -> a.first - b.first
        a.second < b.second -> -1
        else -> 1
    }
}
