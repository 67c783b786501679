/*
 * Wires WirelessRegistryApi into the shared module setup. It uses its own base URL, by default
 * from a string resource, timeouts from the network settings, a dedicated Gson and no extra
 * headers.
 */
package io.vallelin.networkmodule.modules

import android.content.Context
import com.google.gson.GsonBuilder
import io.vallelin.networkmodule.NetworkSettings
import io.vallelin.networkmodule.R
import io.vallelin.networkmodule.modules.base.BaseModule
import io.vallelin.networkmodule.network.wirelessregistry.WirelessRegistryApi
import retrofit2.Retrofit

/**
 * The true passed to BaseModule sits in the position where BaseValleLinModule passes
 * enforceLocationPermissions.
 */
class WirelessRegistryModule(context: Context,
                             sharedModule: SharedModule,
                             networkSettings: NetworkSettings = sharedModule.networkSettings,
                             retroFitBaseUrl: String = context.getString(R.string.x_nm_wr_url))
  : BaseModule<WirelessRegistryApi>(sharedModule,
                                   retroFitBaseUrl,
                                   networkSettings.networkModuleTimeouts(),
                                   true,
                                   GsonBuilder().apply {
                                     /**
                                      * NaN and Infinity are written instead of failing
                                      * serialization.
                                      */
                                     serializeSpecialFloatingPointValues()
                                     /**
                                      * Characters such as <, >, & and = are written literally
                                      * rather than as unicode escapes.
                                      */
                                     disableHtmlEscaping()
                                   }.create()) {

  override fun provideRetrofitBuilder(): Retrofit.Builder {
    return defaultRetrofitBuilder
  }

  override fun provideApiClassType(): Class<WirelessRegistryApi> {
    return WirelessRegistryApi::class.java
  }

  override fun provideHeaderMap(): Map<String, String> {
    return emptyMap()
  }
}
