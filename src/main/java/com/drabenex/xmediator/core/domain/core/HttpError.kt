/*
 * Describes an HTTP failure, either unexpected with its own message or a socket timeout.
 */
package com.drabenex.xmediator.core.domain.core

sealed class HttpError {
    data class Unexpected(override val message: String) : HttpError()

    object SocketTimeout : HttpError() {
        override val message = "SocketTimeout"
    }

    abstract val message: String
}
