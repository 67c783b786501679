/*
 * Retrofit endpoint that posts a log request body to xmediator/logs and returns the raw response.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.weldedor.android.xmediator.core.internal.LogRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LogsApi {
    @POST("xmediator/logs")
    suspend fun send(@Body body: LogRequestDTO): Response<Unit>
}
