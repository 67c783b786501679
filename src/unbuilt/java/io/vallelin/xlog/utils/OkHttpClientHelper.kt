package io.vallelin.xlog.utils

import io.vallelin.xlog.config.RemoteConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException

/**
 * Util object used to create [OkHttpClient] instances using
 * the RemoteConfig settings values as method parameters.
 */
object OkHttpClientHelper {

    /**
     * API key header field
     */
    private const val KEY_API = "x-api-key"

    /**
     * Header field that marks the request data as encrypted.
     */
    private const val KEY_DATA_ENC = "x-data-enc"

    /**
     * Method that passes every [Interceptor] in [list] to the [add] lambda parameter,
     * which adds it to an [OkHttpClient.Builder].
     *
     * @param list contains [Interceptor]s
     * @param add a function literal that has the [OkHttpClient.Builder] as the return
     */
    fun addInterceptorList(list: List<Interceptor>,
                           add: (Interceptor) -> OkHttpClient.Builder) {

        // forEach already does nothing on an empty list. The builder returned by add is discarded.
        if (list.isNotEmpty()) {
            list.forEach {
                add(it)
            }
        }
    }

    /**
     * Method used to add the read, write, and connect timeout settings
     * to supplied [OkHttpClient.Builder] instance.
     *
     * @param builder the [OkHttpClient.Builder] instance these settings will be added to
     * @param remoteConfig to be used as the configuration values for the [OkHttpClient]
     */
    fun addRemoteTimeoutFields(builder: OkHttpClient.Builder, remoteConfig: RemoteConfig) {

        // Each timeout is applied only when set. A null timeoutSettings or a null field keeps
        // OkHttp's default of 10 seconds. All three values share one timeUnit.
        remoteConfig.configSettings.timeoutSettings?.let { timeoutSettings ->

            timeoutSettings.readTimeout?.let {

                builder.readTimeout(it, timeoutSettings.timeUnit)
            }

            timeoutSettings.writeTimeout?.let {

                builder.writeTimeout(it, timeoutSettings.timeUnit)
            }

            timeoutSettings.connectTimeout?.let {

                builder.connectTimeout(it, timeoutSettings.timeUnit)
            }

        }
    }

    /**
     * Method that builds an [OkHttpClient] using the method parameters.
     *
     * @param headerLoggingInterceptor [OkHttpClient.networkInterceptors]
     * @param bodyLoggingInterceptor [OkHttpClient.interceptors]
     * @param interceptorList added to the [OkHttpClient.interceptors]
     * @param networkInterceptorList added to the [OkHttpClient.networkInterceptors]
     * @param remoteConfig used to retrieve settings
     * @param apiKey used as a `header` value for the [KEY_API] field
     * @param shouldEncryptData determines whether the [KEY_DATA_ENC] header is added
     */
    fun buildOkHttpClient(headerLoggingInterceptor: HttpLoggingInterceptor,
                          bodyLoggingInterceptor: HttpLoggingInterceptor,
                          remoteConfig: RemoteConfig,
                          interceptorList: List<Interceptor> = emptyList(),
                          networkInterceptorList: List<Interceptor> = emptyList(),
                          apiKey: String,
                          shouldEncryptData: Boolean = false) : OkHttpClient {

        // Application interceptors run in the order they are added: body logging, then config
        // interceptors, caller interceptors, and finally the header interceptor. Body logging
        // therefore sees the request before the API key header is attached.
        val builder = OkHttpClient.Builder()
            .addInterceptor(bodyLoggingInterceptor)
            .addNetworkInterceptor(headerLoggingInterceptor)

        // Handle _interceptors_ built using the config settings
        addInterceptorList(remoteConfig.configSettings.interceptors) {
            builder.addInterceptor(it)
        }

        // Handle _interceptors_ provided as method parameter
        addInterceptorList(interceptorList) {
            builder.addInterceptor(it)
        }

        // Handle _networkInterceptors_ provided as method parameter
        addInterceptorList(networkInterceptorList) {
            builder.addNetworkInterceptor(it)
        }

        addRemoteTimeoutFields(builder, remoteConfig)

        // This is added after every other application interceptor, so the headers are set after
        // all of them run. Header logging, as a network interceptor, does see x-api-key.
        return builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain) : Response {

                val request = chain.request().newBuilder()

                // addHeader appends rather than replaces, so an x-api-key set earlier in the chain
                // results in two values being sent.
                request.addHeader(KEY_API, apiKey)

                // The header is sent only when encryption is requested; no "false" value is ever
                // sent.
                if (shouldEncryptData) request.addHeader(KEY_DATA_ENC, "true")

                return chain.proceed(
                    request.build()
                )

            }
        })
            .retryOnConnectionFailure(remoteConfig.configSettings.retryEnabled)
            .build()

    }
}
