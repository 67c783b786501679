/*
 * Defines the closed set of reasons an adapter load can fail, each with a numeric code and a name
 * that the base toString prints. RequestFailed, Skipped and Blocked carry extra detail, and the
 * other cases are singleton objects.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

@Suppress("UndocumentedPublicFunction")
sealed class AdapterLoadError(
    val code: Int,
    val message: String
) {

    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : AdapterLoadError(1, "RequestFailed") {
        /**
         * Replaces the base toString, which prints only the name, with one that appends the
         * adapter's own code, error name and reason; null fields print as null.
         */
        override fun toString(): String =
            "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"
    }

    object Timeout : AdapterLoadError(2, "Timeout")

    @Suppress("MagicNumber")
    object InitTimeout : AdapterLoadError(2, "InitTimeout")

    object Initialization : AdapterLoadError(3, "Initialization")

    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration")

    object InvalidClassname : AdapterLoadError(5, "InvalidClassname")

    object ReInitialization : AdapterLoadError(6, "ReInitialization")

    object UnsupportedType : AdapterLoadError(7, "UnsupportedType")

    /**
     * Skipped and Blocked are plain classes, not data classes, so two instances with the same
     * reason are not equal.
     */
    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped")

    object Unexpected : AdapterLoadError(9, "Unexpected")

    class Blocked(val reason: String) : AdapterLoadError(10, "Blocked")

    override fun toString(): String = message
}
