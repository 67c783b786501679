package com.pelmelix.m2sdk.network

import com.google.gson.GsonBuilder
import com.pelmelix.m2sdk.configuration.ConfigurationProvider
import com.pelmelix.m2sdk.logger.M2SDKLogger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.wire.WireConverterFactory

object NetworkFactory {
    /**
     * Creates an OkHttpClient with a logging interceptor.
     * @return An OkHttpClient instance.
     */
    fun createHttpClient(): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor { message ->
            logNetworkMessage(message)
        }.apply {
            // BODY level sends full request and response bodies to logNetworkMessage.
            setLevel(HttpLoggingInterceptor.Level.BODY)
        }


        // Each call builds a separate client, with 60-second connect, read and write limits.
        return OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(GzipRequestInterceptor())
            .build()
    }

    /**
     * Creates a Retrofit instance for the ingestion endpoint using the Wire converter.
     */
    internal fun createDefaultRetrofit() : Retrofit {
        return createRetrofit(UrlType.INGESTION, ConverterType.WIRE)
    }

    /**
     * Logs network messages for debugging purposes.
     * @param message The message to log.
     */
    fun logNetworkMessage(message: String) {
        M2SDKLogger.getLogger().v("NetworkFactory", "getOkHttpClient submitNetworkLogs() $message")
    }

    /**
     * Each call builds a new OkHttpClient; the base URL follows urlType and the converter follows
     * converterType.
     */
    fun createRetrofit(urlType: UrlType, converterType: ConverterType): Retrofit {
        val m2Config = ConfigurationProvider.getConfiguration()
        val url = when(urlType) {
            UrlType.INGESTION -> "https://ingest.sdk.example/"
            UrlType.CONFIGURATION -> ""
            UrlType.ACI -> "https://aci.sdk.example/"
        }
        val converterFactory = when(converterType) {
            ConverterType.WIRE -> WireConverterFactory.create()
            // Lenient Gson accepts loosely formatted JSON, such as unquoted names.
            ConverterType.GSON -> GsonConverterFactory.create(GsonBuilder().setLenient().create())
        }
        return Retrofit.Builder()
            .baseUrl(url)
            .client(createHttpClient())
            .addConverterFactory(converterFactory)
            .build()
    }

    /**
     * Creates a service client from a Retrofit instance.
     * @param retrofit The Retrofit instance.
     * @param apiInterface The service interface class.
     * @return An instance of the service client.
     */
    internal fun createService(retrofit: Retrofit, apiInterface: Class<Any>): Any {
        return retrofit.create(apiInterface)
    }
}
