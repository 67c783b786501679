/*
 * Three mapTry variants, for collections, sequences and flows, map each element and drop both null
 * results and elements whose transform throws.
 */
package com.ixdatra.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/**
 * 映射列表集合并丢弃转换过程中抛出异常的值.
 *
 * @param block 映射转换函数
 */
inline fun <T, R> Collection<T>.mapTry(block: (T) -> R?): List<R> {
    val destination = ArrayList<R>()
    for (item in this) {
        val value = try {
            block(item)
        } catch (ignore: Throwable) {
            // A throwing element is treated like a null result and omitted, so the output may be
            // shorter than the input.
            null
        }
        if (value != null) {
            destination.add(value)
        }
    }
    return destination
}

/**
 * 映射序列并丢弃转换过程中抛出异常的值.
 *
 * @param block 映射转换函数
 */
inline fun <T, R> Sequence<T>.mapTry(crossinline block: (T) -> R?): Sequence<R> =
    mapNotNull {
        // Lazy: block runs only as the sequence is iterated.
        try {
            block(it)
        } catch (ignore: Throwable) {
            null
        }
    }

/**
 * 映射流并丢弃转换过程中抛出异常的值.
 *
 * @param block 映射转换函数
 */
inline fun <T, R> Flow<T>.mapTry(crossinline block: suspend (T) -> R?): Flow<R> =
    mapNotNull { value ->
        try {
            block(value)
        } catch (ignore: Throwable) {
            null
        }
    }
