/*
 * Retrofit interface that POSTs an InitRequest as the request body to xmediator/settings, with the
 * header X-Api-Version: 4, and returns a SettingsResponseDto.
 */
package com.weldedor.android.xmediator.core.internal

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface SettingsApi {

    @Headers("X-Api-Version: 4")
    @POST("xmediator/settings")
    suspend fun fetchSettings(@Body settingsRequest: InitRequest): SettingsResponseDto
}
