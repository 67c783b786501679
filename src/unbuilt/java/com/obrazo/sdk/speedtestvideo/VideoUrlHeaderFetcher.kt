/*
 * Sends a HEAD request to a URL and reads a location code from the response headers, returning
 * null whenever anything goes wrong. Impl keeps one OkHttpClient with 5-second connect, read and
 * write limits. fetchColo wraps the whole call in a 6-second coroutine timeout and runs the
 * blocking execute on the IO dispatcher. The call goes through the Firebase Performance OkHttp
 * wrapper, not through client.newCall(...).execute() directly.
 */
package com.obrazo.sdk.speedtestvideo

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

internal interface VideoUrlHeaderFetcher {

    suspend fun fetchColo(url: String): String?

    class Impl : VideoUrlHeaderFetcher {
        private val logger = Logger(className = "VideoUrlHeaderFetcher.kt")

        private val client =
            OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build()

        override suspend fun fetchColo(url: String): String? =
            withTimeoutOrNull(timeMillis = 6_000) {
                try {
                    withContext(Dispatchers.IO) {
                        logger.debug("Fetching colo header from: $url")
                        val request = Request.Builder().url(url).head().build()

                        // use closes the response on every exit, including the early null return
                        // for a non-2xx code.
                        FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                            if (!response.isSuccessful) {
                                logger.warn("Colo fetch failed with code: ${response.code}")
                                return@withContext null
                            }

                            val coloHeader = response.header("x-cdn-colo")
                            // Takes the part before the first dash, so "8a1b-XYZ" gives "8a1b"; a
                            // value with no dash is kept whole.
                            val coloCfRay = response.header("cf-ray")?.substringBefore('-')

                            // x-cdn-colo wins, and the cf-ray part is used only when that header
                            // is absent.
                            val colo = coloHeader ?: coloCfRay

                            if (colo != null) {
                                logger.debug("Successfully fetched colo: $colo")
                            } else {
                                logger.warn("Response successful but no colo header found. Available headers: ${response.headers.names()}")
                            }

                            colo
                        }
                    }
                } catch (t: Throwable) {
                    logger.error("Error while getting colo header: ${t.javaClass.simpleName} - ${t.message ?: "no message"}")
                    if (logger.isDebugEnabled) {
                        logger.debug("Stack trace: ${t.stackTraceToString()}")
                    }
                    null
                }
            }
    }
}
