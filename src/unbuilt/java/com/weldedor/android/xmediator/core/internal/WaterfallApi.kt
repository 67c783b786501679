/*
 * Retrofit endpoints that request an initial waterfall and a following one. Both are POSTs with
 * API version 3 and send the placement id and ad type as headers.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {

    /**
     * Returning Response lets callers inspect HTTP error statuses instead of Retrofit throwing on
     * them.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall")
    suspend fun fetchWaterfall(
        @Body waterfallRequestDTO: WaterfallRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adtype: String,
    ): Response<Waterfall>

    /**
     * This differs from fetchWaterfall only in its path and body type.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall/next")
    suspend fun fetchNextWaterfall(
        @Body waterfallResultRequestDTO: WaterfallResultRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adtype: String,
    ): Response<Waterfall>
}
