package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class IdentifiersLoader(private val interceptor: ApiRequestInterceptor) {

    /**
     * Loads and assigns identifiers required by the ApiRequestInterceptor.
     * It retrieves user ID, xifa, and country ISO if they are not already set.
     */
    suspend fun load() {
        // Each identifier is fetched only while it is still empty, so values set earlier are kept.
        // A null user ID is stored as empty.
        ApiRequestInterceptor.userId = ApiRequestInterceptor.userId.ifEmpty {
            (interceptor.userStore.provider.get() as UserProperties).userId ?: ""
        }

        ApiRequestInterceptor.xifa = ApiRequestInterceptor.xifa.ifEmpty {
            interceptor.sessionStore.fetch()
        }

        ApiRequestInterceptor.countryIso = ApiRequestInterceptor.countryIso.ifEmpty {
            interceptor.deviceInfo.fetch().countryIso
        }
    }
}
