/*
 * Shared helpers for the core module: handleRequest turns a suspending call into an Either, maps
 * failures to HttpError kinds and logs them under DTO-PARSE or API-REQUEST. A group of AdRequest2
 * and AdDetails extensions reads network and mediation data from a request's ad details. The rest
 * cover casting, timing, exception swallowing and JSON value sanitizing, where sanitizeJsonValue
 * and the two private formatters call each other recursively for nested collections.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdRequest2
import com.weldedor.android.xmediator.core.internal.AdSpace
import com.weldedor.android.xmediator.core.internal.Clock
import com.weldedor.android.xmediator.core.internal.InstanceState
import com.weldedor.android.xmediator.core.internal.InstanceState.AdDetails
import com.weldedor.android.xmediator.core.internal.PluginCategory
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.math.absoluteValue
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun <T> handleRequest(
    requestName: String = "unknown",
    retrofitRequest: suspend () -> T,
): Either<HttpError, T> {
    // The NullPointerException clause must come before the Throwable clause, which would otherwise
    // take it and report it as a request failure rather than a parsing failure.
    return try {
        success(retrofitRequest.invoke())
    } catch (e: NullPointerException) {
        XMediatorLogger.error(category = Category.DtoParse) { buildParsingErrorMessage(requestName, e) }
        XMediatorLogger.debug(category = Category.DtoParse) { describeParsingError(requestName, e) }
        // A null exception message becomes an empty string in the error.
        HttpError.Unexpected(e.message ?: "").error()
    } catch (e: Throwable) {
        // Every other Throwable lands here; only SocketTimeoutException maps to SocketTimeout, and
        // all others map to Unexpected.
        XMediatorLogger.error(category = Category.ApiRequest) { describeRequestFailure(requestName, e) }
        (if (e is SocketTimeoutException) HttpError.SocketTimeout else HttpError.Unexpected(e.message ?: "")).error()
    }
}

/**
 * Keeps only frames from the two package prefixes, falls back to the whole stack when none match,
 * then joins at most five of them with "|".
 */
private fun buildParsingErrorMessage(requestName: String, exception: NullPointerException): String {
    val stack = exception.stackTrace
    val significantFrames = stack.filter { frame ->
        val className = frame.className
        className.startsWith("com.drabenex.") || className.startsWith("com.weldedor.")
    }

    val framesToUse = if (significantFrames.isEmpty()) stack.toList() else significantFrames

    val topFrames = framesToUse.take(5).joinToString(separator = "|")

    return "Parsing error on request '$requestName': ${exception.javaClass.simpleName} - ${exception.message}. " +
        "Origin: $topFrames"
}

private fun describeParsingError(requestName: String, exception: NullPointerException): String {
    return "Parsing error on request '$requestName': ${exception.message}. " +
        "Stacktrace ${exception.stackTrace.joinToString(separator = "|")}"
}

private fun describeRequestFailure(requestName: String, throwable: Throwable): String {
    return "Request '$requestName' failed: ${throwable.javaClass.simpleName} - ${throwable.message}\n" +
        throwable.stackTraceToString()
}

/**
 * Reads the first AdDetails among the request's details; null when there is none.
 */
internal val AdRequest2.subNetworkName get() = details.filterIsInstance<AdDetails>().firstOrNull()?.subNetworkName

internal val AdRequest2.networkName get() = details.filterIsInstance<AdDetails>().firstOrNull()?.identity?.networkName

internal val InstanceState.AdDetails.networkName get() = identity.networkName

internal val InstanceState.AdDetails.mediationKey: AdSpace
    get() = identity.mediationKey

internal val AdRequest2.mediationKey: AdSpace?
    get() = adDetails()?.identity?.mediationKey

/**
 * Returns the first enum constant whose mapped value equals value, or null; with a function giving
 * each constant's lowercase name, find("b") over A and B returns B.
 */
internal inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? {
    return enumValues<T>().firstOrNull { this(it) == value }
}

internal val AdRequest2.adNetwork get() = adDetails()?.adNetworkName()

internal val AdRequest2.successLogInfo: String
    get() = adDetails()?.let { ad ->
        "mediation: ${ad.mediation.name} - ad network: ${ad.adNetworkName()} - iid: ${ad.identity.instanceId}"
    } ?: ""

/**
 * Because T is reified the cast checks the class, but generic arguments are erased, so a
 * List<String> target accepts any List.
 */
internal inline infix fun <reified T> Any.asTypeOrDefault(default: T): T {
    return this as? T ?: default
}

internal inline fun <reified T> Any.asTypeOrNull(): T? {
    return this as? T
}

/**
 * For "123e4567-e89b-12d3-a456-426614174000" this returns "123e4567".
 */
internal fun UUID.short(): String = toString().split("-").first()

internal val dtoParseCategory =
    Category("DTO-PARSE")

internal val apiRequestCategory =
    Category("API-REQUEST")

internal val Category.Companion.DtoParse: Category
    get() = dtoParseCategory

internal val Category.Companion.ApiRequest: Category
    get() = apiRequestCategory

/**
 * timeProvider must really be a TimeProvider, or the cast throws before block runs; readings of
 * 1000 and 1250 give 250 ms, and an exception from block propagates without a timing.
 */
internal fun <T> measureTimeAndReturn(timeProvider: Clock, block: () -> T): Pair<Duration, T> {
    val start = (timeProvider as TimeProvider).nowInMilliseconds()
    val result = block()
    val end = timeProvider.nowInMilliseconds()
    return (end - start).toDuration(DurationUnit.MILLISECONDS) to result
}

/**
 * Returns default for any Throwable, after a warning with the message and a debug entry with the
 * stack.
 */
internal fun <T> safeCall(default: T, func: () -> T): T {
    return try {
        func()
    } catch (e: Throwable) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        default
    }
}

/**
 * Has no default: func's value is returned as Any?, and on a Throwable, error runs before the two
 * log calls under category.
 */
internal fun <T> safeCall(
    category: Category = Category.default,
    error: (Throwable) -> Unit = { },
    func: () -> T,
): Any? {
    return try {
        func()
    } catch (e: Throwable) {
        error(e)
        XMediatorLogger.warning(category = category) { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug(category = category) { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
    }
}

/**
 * Finite numbers pass through, with Float widened to Double, while NaN and infinities fail the
 * MAX_VALUE check and become strings such as "NaN"; a Set keeps only its String elements, so {"a",
 * 1} gives ["a"]; maps, lists, null and other types become logged strings.
 */
internal fun sanitizeJsonValue(value: Any?): Any {
    fun sanitizeLogMessage(v: String): String = "(HelperMethods) sanitizeJsonValue: $v"

    // Logs at debug under the plugin category and returns its input unchanged.
    fun logStringifiedValue(value: String): String {
        XMediatorLogger.debug(category = PluginCategory.plugin) { sanitizeLogMessage(value) }
        return value
    }

    return when (value) {
        is String -> value
        is Boolean -> value
        is Int -> value
        is Long -> value
        is Double -> if (value.absoluteValue <= Double.MAX_VALUE) value else logStringifiedValue(value.toString())
        is Float -> if (value.absoluteValue <= Float.MAX_VALUE) value.toDouble() else logStringifiedValue(value.toString())
        is Set<*> -> value.mapNotNull { it as? String }.toList()
        is Map<*, *> -> logStringifiedValue(formatMap(value))
        is List<*> -> logStringifiedValue(formatList(value))
        else -> logStringifiedValue(value.toString())
    }
}

/**
 * Renders {k=v, ...} with null keys as "null" and each value sanitized recursively, which may log
 * again for nested values.
 */
private fun formatMap(value: Map<*, *>): String {
    return value.entries.joinToString(prefix = "{", postfix = "}", separator = ", ") { (k, v) ->
        "${k?.toString() ?: "null"}=${sanitizeJsonValue(v)}"
    }
}

/**
 * Unlike maps, lists get no brackets: listOf(1, "x") gives "1, x".
 */
private fun formatList(value: List<*>): String {
    return value.joinToString(separator = ", ") { sanitizeJsonValue(it).toString() }
}
