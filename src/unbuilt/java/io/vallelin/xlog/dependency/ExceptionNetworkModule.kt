/*
 * Builds the Retrofit client for the exception API, each piece created once on first access. The
 * builder's base URL comes from the base_url string resource formatted with the remote config's
 * environment. The OkHttp client carries logging interceptors, the configured gzip interceptor and
 * the exception API key. The API property joins the builder and the client.
 */
package io.vallelin.xlog.dependency

import android.content.Context
import io.vallelin.xlog.R
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.network.exception.ExceptionApi
import io.vallelin.xlog.utils.OkHttpClientHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class ExceptionNetworkModule(
        private val context: Context,
        private val remoteConfig: RemoteConfig) {

    /**
     * The environment is read only once, so later changes to it do not alter the base URL.
     */
    val exceptionRetrofitBuilder: Retrofit.Builder by lazy {
        Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url, remoteConfig.environment))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
    }

    /**
     * The debug flag is read once, here. In debug mode headers and bodies are logged; otherwise
     * the logging interceptors log nothing.
     */
    val exceptionOkHttpClient: OkHttpClient by lazy {
        OkHttpClientHelper.buildOkHttpClient(
                provideHeaderInterceptor(context),
                provideBodyInterceptor(context),
                remoteConfig,
                listOf(remoteConfig.configSettings.gzipInterceptor),
                apiKey = remoteConfig.configSettings.exceptionApiKey)
    }

    val exceptionApi: ExceptionApi by lazy {
        // client() sets the client on the shared builder itself, so exceptionRetrofitBuilder keeps
        // this client afterwards.
        exceptionRetrofitBuilder.client(exceptionOkHttpClient)
                .build()
                .create(ExceptionApi::class.java)
    }
}
