/*
 * Retrofit service that posts a PurchaseRequest body to xmediator/purchase. Returning Response
 * lets callers read the status and a possibly null ConversionRate body.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PurchaseApi {

    @POST("xmediator/purchase")
    suspend fun purchase(@Body purchaseRequest: PurchaseRequest): Response<ConversionRate>
}
