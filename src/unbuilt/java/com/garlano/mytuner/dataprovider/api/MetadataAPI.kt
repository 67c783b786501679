/*
 * Fetches metadata for one radio from a Retrofit service whose requests carry an HMAC-SHA256
 * Authorization header. init must run first: it stores the key bytes, builds an OkHttp client with
 * a disk cache and the signing interceptor, and creates the service. Until then
 * getMetadataForRadio returns null without a request. Each call blocks on a Guava future. The
 * interceptor takes the codename query value, the URL path with its query and the device-token
 * header, and signs them. It then swaps the token header for the Authorization header.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.Context
import android.util.Base64
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Objects
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

object MetadataAPI {

    private const val RETROFIT_QUERY_APP_CODENAME = "app_codename"
    private const val RETROFIT_HEADER_DEVICE_TOKEN = "X-DeviceToken"

    private const val USER_AGENT = "myTuner - Android"
    /**
     * Only the last factor is converted, but the product 10 * 1024 * 1024 = 10,485,760 is a Long
     * either way.
     */
    private const val CACHE_SIZE = 10 * 1024 * 1024.toLong() // 10 MB

    private const val METADATA_API_BASE_URL = "https://content.example/api/"
    /**
     * Limits only the wait on the future in getMetadataForRadio. The OkHttp client keeps its own
     * default timeouts.
     */
    private const val NETWORK_TIMEOUT_SECONDS = 30

    /**
     * Set together with sHttpClient by init, and both must be non-null before a request is made. A
     * second init call replaces both.
     */
    private var sMyTunerMetadataApiService: MyTunerMetadataApiService? = null
    private var sHttpClient: OkHttpClient? = null
    private var METADATA_HMAC_KEY: ByteArray? = null

    @JvmStatic
    fun getMetadataForRadio(codename: String?, radioId: Long, time: Long, deviceToken: String?): APIResponse.RadioMetadata? {
        if (sMyTunerMetadataApiService != null && sHttpClient != null) {
            try {
                val mRequest = sMyTunerMetadataApiService!!.getMetadataForRadio(codename, radioId.toString(), time, deviceToken)
                // Blocks the calling thread for up to 30 seconds.
                val mResponse = mRequest[NETWORK_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS]
                val metadata = mResponse?.radiosMetadata
                // A response with error code 0 and at least one entry yields entry 0. A non-zero
                // code, a null list or an empty list yields null.
                return if (mResponse != null && mResponse.mErrorCode == 0 && metadata != null && metadata.isNotEmpty()) {
                    metadata[0]
                } else return null
            } catch (e: InterruptedException) {
                // Every caught failure is only printed and then falls through to the null return
                // below.
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: TimeoutException) {
                e.printStackTrace()
            }
        }
        return null
    }

    @JvmStatic
    fun init(context: Context, key: String) {
        // Kotlin's toByteArray encodes the key as UTF-8.
        METADATA_HMAC_KEY = key.toByteArray()
        val builder = OkHttpClient.Builder()
            // Add Authorization Interceptor to Network Interceptors.
            .addNetworkInterceptor(AuthInterceptorMetadata())

        // Add a disk cache to the HTTP client
        builder.cache(Cache(File(context.cacheDir, "http"), CACHE_SIZE))
        sHttpClient = builder.build()

        // Build Retrofit instance using the HTTP Client with all interceptors chained in
        val retrofit = Retrofit.Builder()
            .baseUrl(METADATA_API_BASE_URL)
            .client(sHttpClient)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Create the implementation of myTuner API specs
        sMyTunerMetadataApiService = retrofit.create<MyTunerMetadataApiService>(MyTunerMetadataApiService::class.java)
    }

    // Throws NoSuchAlgorithmException / InvalidKeyException, handled by the interceptor
    private fun calculateHmacHeader(codename: String?, deviceToken: String?, path: String?): String {
        // For example, codename "abc", token "t1" and path "/x?app_codename=abc" give
        // "abc:t1:/x?app_codename=abc". A null value appears as the text "null".
        val token = "$codename:$deviceToken:$path"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(METADATA_HMAC_KEY, mac.algorithm))
        val digest = mac.doFinal(token.toByteArray(StandardCharsets.UTF_8))
        // URL-safe Base64 without padding or line breaks, so the digest can sit inside a header
        // value.
        val encodedToken = String(Base64.encode(digest, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE), StandardCharsets.UTF_8)
        // Produces "HMAC codename:deviceToken:signature". Only the signature is encoded, and
        // codename and token appear as given.
        return StringBuilder("HMAC ").append(codename).append(":").append(deviceToken).append(":")
            .append(encodedToken)
            .toString()
    }

    class AuthInterceptorMetadata : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val urlQuery: HttpUrl = Objects.requireNonNull(originalRequest.url)
            val queryNames = urlQuery.queryNamesAndValues
            var codename: String? = null
            if (queryNames != null) {
                // queryNamesAndValues alternates names and values, so names sit at even indices
                // and each value follows its name. The first matching name wins.
                for (i in 0 until queryNames.size step 2) {
                    if (RETROFIT_QUERY_APP_CODENAME == queryNames[i]) {
                        codename = queryNames[i + 1]
                        break
                    }
                }
            }
            // URL.getFile returns the path together with the query string, so the signature also
            // covers every query parameter.
            val path = originalRequest.url.toUrl().file
            // Read before removal, because the token has to go into both the signed string and the
            // Authorization header.
            val deviceToken = originalRequest.header(RETROFIT_HEADER_DEVICE_TOKEN)
            try {
                // Calculate HMAC Header to use
                val hmacHeader = calculateHmacHeader(codename, deviceToken, path)

                // Request customization: add request headers
                val requestBuilder = originalRequest.newBuilder()
                    .removeHeader(RETROFIT_HEADER_DEVICE_TOKEN)
                    .header("User-Agent", USER_AGENT)
                    .header("Authorization", hmacHeader)
                    .header("Accept-Encoding", "gzip")
                return chain.proceed(requestBuilder.build())
            } catch (e: NoSuchAlgorithmException) {
                // Rethrown as IOException, the exception type intercept may throw. The call then
                // fails, and the future surfaces this as the ExecutionException caught in
                // getMetadataForRadio.
                throw IOException("Could not calculate HMAC for request: $path")
            } catch (e: InvalidKeyException) {
                throw IOException("Could not calculate HMAC for request: $path")
            }
        }
    }

    /**
     * Retrofit generates the implementation in init. The Guava adapter returns a ListenableFuture,
     * and Gson turns the body into APIResponse.Metadata.
     */
    interface MyTunerMetadataApiService {

        @GET("v1/metadata-api/apps/metadata")
        fun getMetadataForRadio(
            @Query(RETROFIT_QUERY_APP_CODENAME) codename: String?,
            @Query("radio_ids") radioIds: String?,
            @Query("time") time: Long,
            @Header(RETROFIT_HEADER_DEVICE_TOKEN) deviceToken: String?
        ): ListenableFuture<APIResponse.Metadata>
    }
}
