/*
 * Builds a Retrofit instance for a given base URL on a plain OkHttpClient, decoding JSON bodies
 * with the shared converter from SerializationConfig.
 */
package io.ipinfo.device.network

import io.ipinfo.device.utils.DeviceUtils
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

internal object ApiClientFactory {
  private fun logMessage(message: String) {
    DeviceUtils.logTag(this)
  }

  fun createRetrofit(baseURL: URL): Retrofit {
    // With level NONE the interceptor passes requests and responses through without producing any
    // log lines.
    val loggingInterceptor: HttpLoggingInterceptor =
      HttpLoggingInterceptor(logger = { message -> logMessage(message) })
        .setLevel(
          HttpLoggingInterceptor.Level.NONE
        )
    // A new OkHttpClient is built on every call, so Retrofit instances from separate calls share
    // no connection pool.
    val okHttpClient = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
    val retrofit =
      Retrofit.Builder()
        .baseUrl(baseURL)
        .addConverterFactory(SerializationConfig.converterFactory)
        .client(okHttpClient)
        .build()

    return retrofit
  }
}
