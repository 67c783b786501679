package io.cloudx.sdk

/** The error of [code], with an optional message and cause. */
fun CloudXErrorCode.toCloudXError(message: String? = null, cause: Throwable? = null): CloudXError =
    CloudXError(this, message ?: name, cause)

/** Top-level form of [CloudXErrorCode.toCloudXError]. */
fun toCloudXError(code: CloudXErrorCode): CloudXError = code.toCloudXError()

/** Top-level form of [Throwable.toCloudXError]. */
@JvmName("toCloudXErrorFrom")
fun toCloudXError(e: Throwable): CloudXError = e.toCloudXError()

/** An exception met inside the SDK: network failures and timeouts keep their kind, anything else is internal. */
fun Throwable.toCloudXError(): CloudXError = when (this) {
    is java.io.InterruptedIOException -> CloudXErrorCode.NETWORK_TIMEOUT.toCloudXError(message, this)
    is java.io.IOException -> CloudXErrorCode.NETWORK_ERROR.toCloudXError(message, this)
    else -> CloudXErrorCode.INTERNAL_ERROR.toCloudXError(message, this)
}

/** A client error that sending the same request again would not mend. */
val CloudXErrorCode.isNonRetryableClientError: Boolean
    get() = this == CloudXErrorCode.NETWORK_CLIENT_ERROR || this == CloudXErrorCode.INVALID_APP_KEY
