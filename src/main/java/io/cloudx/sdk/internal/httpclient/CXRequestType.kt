package io.cloudx.sdk.internal.httpclient

/**
 * Types of CloudX HTTP requests.
 */
internal enum class CXRequestType {
    /**
     * Append new constants at the end so existing ordinals stay unchanged.
     */
    CONFIG,
    BID,
    ARBITER
}
