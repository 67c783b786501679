package com.ixdatra

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The SDK's backend calls: the remote config for a device, the foreground event, the ping.
 */
internal interface ConsentService {
    @POST("v1/config")
    suspend fun getKeyState(@Body request: DataRequest): Response<Config>

    @POST("v1/events/foreground")
    suspend fun recordForegroundEvent(@Body request: DataRequest): Response<Any>

    @POST("v1/ping")
    suspend fun ping(@Body request: DataRequest): Response<Any>
}

/** The result of a successful answer; an error answer or a missing result throws. */
internal fun <T> Response<T>.deferredUnwrap(): T {
    check(success) { "Request failed: $error" }
    return requireNotNull(result) { "Response had no result" }
}
