package io.vallelin.xlog.dependency

import android.content.Context
import io.vallelin.xlog.R
import io.vallelin.xlog.utils.ExceptionHelper
import io.vallelin.xlog.utils.TimeHelper
import okhttp3.logging.HttpLoggingInterceptor

/**
 * @return true if xlog is shown in debug mode
 */
internal fun isDebug(context: Context) = context.resources.getBoolean(R.bool.vallelin_debug)

/**
 * @return HttpLoggingInterceptor for body logs if in debug mode
 */
internal fun provideBodyInterceptor(context: Context) = HttpLoggingInterceptor().apply {
    // BODY also logs headers; without the debug flag nothing is logged.
    level = if (isDebug(context)) HttpLoggingInterceptor.Level.BODY
    else HttpLoggingInterceptor.Level.NONE
}

/**
 * @return HttpLoggingInterceptor for header logs if in debug mode
 */
internal fun provideHeaderInterceptor(context: Context) = HttpLoggingInterceptor().apply {
    // Headers only, which pairs with the body interceptor without logging the body twice.
    level = if (isDebug(context)) HttpLoggingInterceptor.Level.HEADERS
    else HttpLoggingInterceptor.Level.NONE
}

/**
 * @return new ExceptionHelper
 */
internal fun provideExceptionHelper() = ExceptionHelper()

/**
 * @return new TimeHelper
 */
internal fun provideTimeHelper() = TimeHelper()
