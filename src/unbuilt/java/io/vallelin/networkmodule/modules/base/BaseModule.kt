/*
 * Builds a typed Retrofit API for a subclass by joining an OkHttp client (timeouts in seconds plus
 * a header interceptor) with a Retrofit builder that the subclass supplies. The builders are lazy,
 * but api is assigned during construction, so the whole chain is resolved then. As a result,
 * provideRetrofitBuilder and provideApiClassType run before any subclass property is initialized.
 */
package io.vallelin.networkmodule.modules.base

import com.google.gson.Gson
import io.vallelin.networkmodule.data.OkHttpTimeouts
import io.vallelin.networkmodule.modules.SharedModule
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

abstract class BaseModule<API> constructor(
        sharedModule: SharedModule,
        retroFitBaseUrl: String,
        okHttpTimeouts: OkHttpTimeouts,
        val addGzipRequestInterceptor: Boolean,
        gson: Gson?

) {

    val apiKeyHeaders: Map<String, String> by lazy {
        mapOf("x-api-key" to sharedModule.apiKeyString)
    }

    open val okHttpClientBuilder: OkHttpClient.Builder by lazy {
        val builder = OkHttpClient.Builder()
                .connectTimeout(okHttpTimeouts.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(okHttpTimeouts.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(okHttpTimeouts.writeTimeout, TimeUnit.SECONDS)
        // Adds the module's headers to every request
        builder.addInterceptor { chain ->
            val requestBuilder = chain.request().newBuilder()
            // provideHeaderMap is called on every request, and header() replaces any existing
            // value with the same name instead of adding a second one.
            provideHeaderMap().forEach { (name, value) -> requestBuilder.header(name, value) }
            chain.proceed(requestBuilder.build())
        }
        builder
    }

    val okHttpClient: OkHttpClient by lazy {
        okHttpClientBuilder.build()
    }

    val defaultRetrofitBuilder: Retrofit.Builder by lazy {
        Retrofit.Builder()
                .baseUrl(retroFitBaseUrl)
                .addConverterFactory(
                        if (gson != null) GsonConverterFactory.create(gson) else GsonConverterFactory.create()
                )
    }

    val retrofitBuilder: Retrofit.Builder by lazy {
        provideRetrofitBuilder()
    }

    abstract fun provideApiClassType(): Class<API>
    abstract fun provideHeaderMap(): Map<String, String>
    abstract fun provideRetrofitBuilder(): Retrofit.Builder

    fun createApi(retrofitBuilder: Retrofit.Builder, okHttpClient: OkHttpClient): API {
        return retrofitBuilder.client(okHttpClient)
                .build()
                .create(provideApiClassType())
    }

    /**
     * Property initializers run in declaration order, so this must stay below the lazy delegates,
     * which would otherwise still be null here.
     */
    val api: API = createApi(
            retrofitBuilder = retrofitBuilder,
            okHttpClient = okHttpClient
    )
}
