/*
 * Adds identifying headers to every outgoing OkHttp request. These include app and organization
 * ids split from the app identifier, advertising and user ids, country, session id and SDK init
 * state. When developer settings are enabled and a custom country is set, existing country and
 * region cookies are overwritten first.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import java.net.CookieManager

internal class ApiRequestInterceptor(
    private val appIdentifier: String,
    private val sessionStore: AdvertisingIdProvider2,
    private val userStore: UserPropertiesStore,
    private val deviceInfo: Fetcher,
    private val cookieManager: CookieManager
) : Interceptor {

    /**
     * Shared by all interceptor instances. The headers read these values after the identifier
     * loader has run.
     */
    companion object {
        var userId: String = ""
        var xifa: String = ""
        var countryIso: String = ""
    }

    /**
     * Both dependencies are captured once at construction, so `ServiceLocator` must be ready
     * before the interceptor is built.
     */
    private val sessionManager: StartDispatcher = SdkConfig
    private val initStateProvider: Initializer2 = ServiceLocator.adapterStatusProvider.value

    override fun intercept(chain: Interceptor.Chain): Response {
        // Only cookies already present in the store are changed. If no `xcountry` or `xregion`
        // cookie exists yet, nothing is added.
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            DeveloperSettingsHelper.customCountryCode?.let { customCountryCode ->
                val cookies = cookieManager.cookieStore.cookies
                cookies.firstOrNull { it.name == "xcountry" }?.let { it.value = customCountryCode }
                cookies.firstOrNull { it.name == "xregion" }?.let { it.value = "1" }
            }
        }

        // For example, "abc-def-android" becomes "abc-def", which splits into "abc" and "def".
        // "abc-def-ghi" gives "abc" and "def-ghi". An identifier with no dash gives the same
        // string for both ids.
        val parts = appIdentifier.replace("-android", "").split("-", limit = 2)
        val organizationId: String = parts.first()
        val applicationId: String = parts.last()

        // Blocks the OkHttp calling thread until `IdentifiersLoader` completes. The companion
        // values are read only after it returns.
        runBlocking(block = IdentifiersLoader(this))

        val request = chain.request()
            .newBuilder().apply {
                header("x3m-app-id", applicationId)
                header("x3m-org-id", organizationId)
                header("x3m-platform", "android")
                header("x3m-origin", "xmed-1.168.1")
                header("x3m-xifa", xifa)
                header("x3m-user-id", userId)
                header("x3m-country-iso", countryIso)
                header("x3m-session-id", sessionManager.getSessionId())
                // The `when` covers every `AdapterStatus2` value. Both PENDING and INITIALIZING
                // are reported as "pending".
                header("x3m-init", when (initStateProvider.currentStatus()) {
                    AdapterStatus2.PENDING, AdapterStatus2.INITIALIZING -> "pending"
                    AdapterStatus2.OK -> "ok"
                    AdapterStatus2.ERROR -> "error"
                })
            }
            .build()

        return chain.proceed(request)
    }
}
