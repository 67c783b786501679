package com.ixdatra.extensions

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 空的协程异常处理.
 */
val emptyErrorHandler = CoroutineErrorHandler {}

/**
 * 创建一个协程异常处理.
 *
 * @param handler 异常处理
 */
inline fun CoroutineErrorHandler(
    crossinline handler: (Throwable) -> Unit,
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception -> handler(exception) }
