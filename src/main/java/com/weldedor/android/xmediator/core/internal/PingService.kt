/*
 * Retrofit endpoint that issues a GET ping carrying API version header 3 and returns the raw
 * response.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

internal interface PingService {
    @Headers("X-Api-Version: 3")
    @GET("/xmediator/ping")
    suspend fun ping(): Response<ResponseHolder>
}
