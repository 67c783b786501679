/*
 * Holds a read-only list of integer ranges, padded so that the lowest start reaches Int.MIN_VALUE
 * and the highest end reaches Int.MAX_VALUE. The constructor keeps the distinct input ranges and
 * adds the outer ranges in init, and every List method then reads that padded list. fromElements
 * turns a list of boundary values into ranges before calling the constructor.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings

import com.zalrobex.weplansdk.DbmRangeDefaults
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Spliterator

class DbmRanges(originalRangeList: List<IntRange> = listOf()) : List<IntRange> {

    // dBm ranges.
    private val rangeList: List<IntRange> = originalRangeList

    // Distinct ranges, extended below to cover the whole Int range
    private val extendedList = rangeList.associateBy { it }.values.toMutableList()

    /**
     * This block must stay below the property declarations, since Kotlin runs initializers and
     * init blocks in source order and extendedList has to exist first.
     */
    init {
        if (rangeList.isNotEmpty()) {
            // Extend lowest range to minimum Int value
            rangeList.map { it.start }.minOrNull()?.also { startDbm ->
                if (startDbm > Int.MIN_VALUE) {
                    // For example, the ranges -100..-80 and -79..-50 get Int.MIN_VALUE..-101 at
                    // the front; gaps between input ranges stay unfilled.
                    extendedList.add(0, IntRange(Int.MIN_VALUE, startDbm - 1))
                }
            }

            // Extend highest range to -> maximum Int value
            rangeList.map { it.endInclusive }.maxOrNull()?.also { endDbm ->
                if (endDbm < Int.MAX_VALUE) {
                    // In the same example, -49..Int.MAX_VALUE is appended at the end.
                    extendedList.add(IntRange(endDbm + 1, Int.MAX_VALUE))
                }
            }
        } else {
            // No ranges: use the default range
            extendedList.add(DbmRangeDefaults.getDefaultRange())
        }
    }

    /**
     * Every List member delegates to extendedList, so size and indexes include the added outer
     * ranges.
     */
    override val size: Int
        get() = extendedList.count()

    override fun contains(element: IntRange): Boolean = extendedList.contains(element)

    override fun containsAll(elements: Collection<IntRange>): Boolean = extendedList.containsAll(elements)

    override fun get(index: Int): IntRange = extendedList[index]

    override fun indexOf(element: IntRange): Int = extendedList.indexOf(element)

    override fun isEmpty(): Boolean = extendedList.isEmpty()

    override fun iterator(): Iterator<IntRange> = extendedList.iterator()

    override fun lastIndexOf(element: IntRange): Int = extendedList.lastIndexOf(element)

    override fun listIterator(): ListIterator<IntRange> = extendedList.listIterator()

    override fun listIterator(index: Int): ListIterator<IntRange> = extendedList.listIterator(index)

    override fun subList(fromIndex: Int, toIndex: Int): List<IntRange> = extendedList.subList(fromIndex, toIndex)

    override fun spliterator(): Spliterator<IntRange> = extendedList.spliterator()

    override fun toString(): String = extendedList.toString()

    companion object {
        private val gson = GsonBuilder().create()
        private val listType = object : TypeToken<List<Int>>() {}.type
        // Each boundary starts a range that ends one below the next boundary, except the last
        // pair, which keeps the final value. For example, [-120, -100, -80] gives -120..-101 and
        // -100..-80.
        fun fromElements(rangeElements: List<Int>): DbmRanges {

            val rangeList = mutableListOf<IntRange>()

            // Pairs of numbers to IntRange(start, end)
            for (startIndex in 0 until rangeElements.count() - 1) {

                val startNumber = rangeElements[startIndex]
                val endNumber =
                    if (startIndex == rangeElements.count() - 2) rangeElements[startIndex + 1] else rangeElements[startIndex + 1] - 1

                rangeList.add(IntRange(startNumber, endNumber))
            }

            // Only one value
            if (rangeList.isEmpty() && rangeElements.count() == 1) {
                // A single value splits the whole Int range in two: 5 gives Int.MIN_VALUE..4 and
                // 5..Int.MAX_VALUE.
                rangeElements.firstOrNull()?.also { number ->
                    if (number > Int.MIN_VALUE) {
                        rangeList.add(IntRange(Int.MIN_VALUE, number - 1))
                    }

                    if (number < Int.MAX_VALUE) {
                        rangeList.add(IntRange(number, Int.MAX_VALUE))
                    }
                }
            }

            // An empty list leaves rangeList empty, so the constructor falls back to the default
            // range.
            return DbmRanges(rangeList)
        }
    }
}
