/*
 * Lazily builds one Retrofit instance on an OkHttp client that adds headers and logs traffic, and
 * creates service implementations from it.
 */
package com.ixdatra

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.reflect.KClass

internal object ApiClient2 {
  private fun createHttpClient() = OkHttpClient.Builder()
    .addInterceptor(HeaderInterceptor)
    .addInterceptor(loggingInterceptor)
    .build()

  /**
   * The base URL is read once, when the first service is created, so Ixdatra.context must be set
   * by then.
   */
  private fun createRetrofit() = Retrofit.Builder()
    .addConverterFactory(GsonConverterFactory.create(dateGson))
    .baseUrl(Settings.getApiBaseUrl(Ixdatra.context))
    .client(httpClient)
    .build()

  private val httpClient by lazy { createHttpClient() }
  private val retrofit by lazy { createRetrofit() }

  fun <T : Any> create(clazz: KClass<T>): T {
    return retrofit.create(clazz.java)
  }
}
