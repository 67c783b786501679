/*
 * Base for modules that use the main base URL. It resolves that URL from the shared settings and
 * passes timeouts, the location-permission flag and an optional Gson on to BaseModule. It also
 * merges the API key headers with the caller's headers.
 */
package io.vallelin.networkmodule.modules.base

import android.content.Context
import com.google.gson.Gson
import io.vallelin.networkmodule.data.OkHttpTimeouts
import io.vallelin.networkmodule.modules.SharedModule
import retrofit2.Retrofit

abstract class BaseValleLinModule<API>(context: Context,
                           sharedModule: SharedModule,
                           val additionalHeaders: Map<String, String>,
                           enforceLocationPermissions: Boolean = true,
                           okHttpTimeouts: OkHttpTimeouts = sharedModule.networkSettings.networkModuleTimeouts(),
                           gson: Gson? = null)
  : BaseModule<API>(sharedModule,
                    sharedModule.networkSettings.provideRetrofitBuilderBaseUrl(context),
                    okHttpTimeouts,
                    enforceLocationPermissions,
                    gson) {

  override fun provideRetrofitBuilder(): Retrofit.Builder {
    return defaultRetrofitBuilder
  }

  override fun provideHeaderMap(): Map<String, String> {
    // With map plus, an additionalHeaders entry overrides an apiKeyHeaders entry that has the same
    // key.
    return apiKeyHeaders + additionalHeaders
  }
}
