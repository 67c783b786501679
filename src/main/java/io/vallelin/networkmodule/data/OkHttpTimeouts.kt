package io.vallelin.networkmodule.data

/**
 * OkHttp connect, read and write timeouts of a network module, in seconds.
 */
data class OkHttpTimeouts(
        val connectTimeout: Long,
        val readTimeout: Long,
        val writeTimeout: Long
)
