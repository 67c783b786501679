/*
 * Creates HTTP clients whose sockets are opened through one given Android Network, so requests use
 * that network instead of the system default. createRetrofit wraps such a client with the shared
 * JSON converter, and createHttpClient can also be used alone.
 */
package io.ipinfo.device.network

import android.content.Context
import android.net.Network
import io.ipinfo.device.utils.DeviceUtils
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

internal class BoundNetworkClient internal constructor(
  private val context: Context,
  private val network: Network
) {
  private fun logMessage(message: String) {
    DeviceUtils.logTag(this)
  }

  fun createHttpClient(): OkHttpClient {
    // Level NONE keeps the interceptor silent, so nothing is logged.
    val loggingInterceptor: HttpLoggingInterceptor =
      HttpLoggingInterceptor(logger = { message -> logMessage(message) })
        .setLevel(
          HttpLoggingInterceptor.Level.NONE
        )

    // The socket factory below binds every connection this client opens to the given Network.
    var builder: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(loggingInterceptor)

    // add custom socket factory
    builder = builder.socketFactory(network.socketFactory)

    return builder.build()
  }

  /**
   * Each call builds a fresh bound client through createHttpClient.
   */
  fun createRetrofit(baseURL: URL): Retrofit {
    val retrofit =
      Retrofit.Builder()
        .baseUrl(baseURL)
        .addConverterFactory(SerializationConfig.converterFactory)
        .client(createHttpClient())
        .build()

    return retrofit
  }
}
