/*
 * Fetches metadata for a radio over HTTP and signs every outgoing request with an HMAC. init must
 * run first: it stores the app codename and the secret, builds an OkHttp client with a 10 MiB disk
 * cache and a signing network interceptor, and creates the Retrofit service. fetchRadioMetadata
 * then calls that service and blocks on the returned future. SigningInterceptor reads the shared
 * key from the enclosing object and swaps the device token header for an Authorization header.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.Context
import android.util.Base64
import com.google.common.util.concurrent.ListenableFuture
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

object MetadataClient {
	private lateinit var appCodename: String
	private lateinit var METADATA_HMAC_KEY: ByteArray

	private lateinit var sHttpClient: OkHttpClient
	private lateinit var sMyTunerMetadataApiService: MetadataService

	fun fetchRadioMetadata(radioContentId: Long, streamContentId: Long, request: String): APIResponse.RadioMetadata? {
		// The service check comes first so that, before init has run, || short-circuits and the
		// uninitialized appCodename is never read.
		if (!::sMyTunerMetadataApiService.isInitialized || !::sHttpClient.isInitialized || appCodename.isBlank()) {
			return null
		}

		return try {
			// The arguments fill, in order, the radio_ids query, the time query and the
			// X-DeviceToken header.
			val callback = sMyTunerMetadataApiService.fetchMetadata(appCodename, radioContentId.toString(), streamContentId, request)
			// Blocks the calling thread for up to 30 seconds. HTTP or signing failures arrive as
			// ExecutionException and are turned into null below.
			val apiResponse = callback.get(30L, TimeUnit.SECONDS)
			// A nonzero errorCode counts as failure; on success only the first metadata entry is
			// returned.
			if (apiResponse == null || apiResponse.errorCode != 0) null else apiResponse.radiosMetadata?.firstOrNull()
		} catch (e: TimeoutException) {
			e.printStackTrace()
			null
		} catch (e: ExecutionException) {
			null
		} catch (e: InterruptedException) {
			null
		}
	}

	interface MetadataService {
		@GET("v1/metadata-api/apps/metadata")
		fun fetchMetadata(
				@Query("app_codename") appCodename: String,
				@Query("radio_ids") radioIds: String?,
				@Query("time") unixTimeSeconds: Long,
				@Header("X-DeviceToken") deviceToken: String?): ListenableFuture<APIResponse.Metadata>
	}

	fun init(context: Context, appCodename: String, metadataApiSecret: String, moshi: Moshi) {
		this.appCodename = appCodename
		this.METADATA_HMAC_KEY = metadataApiSecret.toByteArray()

		// Network interceptors run only for requests that reach the network, so responses served
		// from this cache are not signed again.
		val cache = Cache(File(context.cacheDir, "http"), (10 * 1024 * 1024).toLong()) // 10 MiB
		sHttpClient = OkHttpClient.Builder()
			.addNetworkInterceptor(SigningInterceptor(appCodename))
			.cache(cache)
			.build()
		val retrofit: Retrofit = Retrofit.Builder()
				.baseUrl(ApiClient.baseUrlSetting(context))
				.client(sHttpClient)
				.addCallAdapterFactory(GuavaCallAdapterFactory.create())
				.addConverterFactory(MoshiConverterFactory.create(moshi))
				.build()
		sMyTunerMetadataApiService = retrofit.create(MetadataService::class.java)
	}

	private class SigningInterceptor internal constructor(private val appCodename: String) : Interceptor {
		@Throws(NoSuchAlgorithmException::class, InvalidKeyException::class)
		private fun sign(appCodename: String, deviceToken: String?, urlPath: String): String {
			// A null device token is interpolated as the text "null". The path includes the query
			// string, so every query parameter is covered by the signature.
			val unsignedToken = "$appCodename:$deviceToken:$urlPath"

			val mac = Mac.getInstance("HmacSHA256")
			mac.init(SecretKeySpec(METADATA_HMAC_KEY, mac.algorithm))
			val signature = mac.doFinal(unsignedToken.toByteArray())

			// URL-safe Base64 without padding or line breaks keeps the signature on a single
			// header line.
			val base64Signature = String(
					Base64.encode(signature, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
			return "HMAC $appCodename:$deviceToken:$base64Signature"
		}

		@Throws(IOException::class)
		override fun intercept(chain: Interceptor.Chain): Response {
			// Throwing IOException fails the call instead of sending it unsigned.
			if (appCodename.isBlank()) throw IOException("App codename is blank, skipping request")

			val request: Request = chain.request()

			// Path of the request URL, part of the signed token
			val urlPath: String = request.url.toUrl().file
			// The token is read here and then removed from the request, so it travels only inside
			// the Authorization header.
			val deviceToken: String? = request.header("X-DeviceToken")

			try {
				var authorization: String = sign(appCodename, deviceToken, urlPath)
				return chain.proceed(request.newBuilder()
						.removeHeader("X-DeviceToken")
						.header("User-Agent", "StreamApp - Android")
						.header("Authorization", authorization)
						.header("Accept-Encoding", "gzip")
						.build())
			} catch (e: NoSuchAlgorithmException) {
				throw IOException("Could not calculate HMAC for request: $urlPath")
			} catch (e: InvalidKeyException) {
				throw IOException("Could not calculate HMAC for request: $urlPath")
			}
		}
	}
}
