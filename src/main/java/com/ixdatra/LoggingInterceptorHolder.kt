/*
 * Defines an OkHttp interceptor that logs requests and responses, bodies included, at verbose
 * level.
 */
package com.ixdatra

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

private fun logMessage(message: String) = IxdatraLog.v(message)

internal val loggingInterceptor: Interceptor = HttpLoggingInterceptor(::logMessage).apply {
  level = HttpLoggingInterceptor.Level.BODY
}
