/*
 * Extends the standard module with an optional second API instance aimed at the legacy base URL.
 * Because legacyApi is a property initializer, it runs after the superclass constructors, so the
 * inherited builder and client already exist when it is built.
 */
package io.vallelin.networkmodule.modules.base

import android.content.Context
import com.google.gson.Gson
import io.vallelin.networkmodule.NetworkSettings
import io.vallelin.networkmodule.data.OkHttpTimeouts
import io.vallelin.networkmodule.modules.SharedModule

/**
 * The networkSettings parameter steers the legacy decision and the default timeouts, but the
 * parent still reads the main base URL from sharedModule.networkSettings.
 */
abstract class BaseLegacyValleLinModule<API>(context: Context,
                                          sharedModule: SharedModule,
                                          networkSettings: NetworkSettings = sharedModule.networkSettings,
                                          enforceLocationPermissions: Boolean = true,
                                          additionalHeaders: Map<String, String>,
                                          okHttpTimeouts: OkHttpTimeouts = networkSettings.networkModuleTimeouts(),
                                          gson: Gson? = null)
  : BaseValleLinModule<API>(context, sharedModule, additionalHeaders, enforceLocationPermissions, okHttpTimeouts, gson) {

  // Only built when the base URL is not already the legacy domain and fallback is enabled
  val legacyApi: API? = if (!networkSettings.baseUrlDomainIsLegacy(context) && networkSettings.legacyFallbackEnabled)
    retrofitBuilder.baseUrl(networkSettings.provideRetrofitLegacyBaseUrl(context))
                   .let {
                     // Reuses the inherited okHttpClient, so only the base URL sets the legacy API
                     // apart.
                     createApi(it, okHttpClient)
                   }
  else
    null
}
