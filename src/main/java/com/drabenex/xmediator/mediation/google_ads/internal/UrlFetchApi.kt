/*
 * Retrofit GET to any full URL supplied per call, returning the raw body.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface UrlFetchApi {
    @GET
    fun fetch(@Url url: String): Call<ResponseBody>
}
