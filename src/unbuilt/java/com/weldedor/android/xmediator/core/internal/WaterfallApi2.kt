/*
 * Retrofit GET on a URL supplied by the caller, returning the raw CDN waterfall config response.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface WaterfallApi2 {

    @GET
    suspend fun fetchUrl(@Url url: String): Response<CdnWaterfallConfigDto>

}
