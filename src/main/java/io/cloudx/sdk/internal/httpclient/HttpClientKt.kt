/*
 * Builds an interceptor that sends OkHttp traffic logs to the SDK logger, and gets the host out of
 * URL strings.
 */
@file:JvmName("HttpClientKt")

package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.LogcatHandler
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.logging.HttpLoggingInterceptor

internal fun createLoggingInterceptor(): HttpLoggingInterceptor {
    val logger = HttpLoggingInterceptor { message ->
        CXLogger.d("CloudXHttpClient", message)
    }

    // Any level other than NONE logs full headers and bodies.
    logger.level = when (LogcatHandler.minLevel) {
        CloudXLogLevel.NONE -> HttpLoggingInterceptor.Level.NONE
        else -> HttpLoggingInterceptor.Level.BODY
    }

    // Redact sensitive headers
    logger.redactHeader("Authorization")

    return logger
}

/**
 * Null when the string does not parse as an http or https URL.
 */
internal fun String.toHttpHostOrNull(): String? = this.toHttpUrlOrNull()?.host
