/*
 * Resolves a VAST ad by parsing XML and following each wrapper's ad-tag URI over HTTPS until an
 * inline ad appears, then merging the tracking data of every wrapper into that inline ad. resolve
 * drives a loop of parse, record the wrapper, fetch the next XML, and hands the collected wrappers
 * to flatten once an inline ad is reached. Parse errors, the depth limit and fetch errors all go
 * through withWrapperErrors, which attaches the error URLs of the wrappers seen so far. Each call
 * keeps its own state, and calls share only the configured HTTP client.
 */
package io.cloudx.sdk.internal.renderer.vast

import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext

import java.io.IOException
import java.io.InterruptedIOException
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

internal class VastWrapperResolver(
    private val parser: VastParser,
    httpClient: OkHttpClient,
    fetchTimeout: Duration = WRAPPER_FETCH_TIMEOUT,
) {
    /**
     * Derives a client from the given one whose call timeout covers the whole request, and which
     * does not follow redirects that switch between HTTP and HTTPS.
     */
    private val httpClient = httpClient.newBuilder()
        .callTimeout(fetchTimeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        .followSslRedirects(false)
        .build()

    suspend fun resolve(rootXml: String): CXResult<VastResolvedAd> {
        var xml = rootXml
        val accumulatedWrappers = mutableListOf<VastAd>()
        // Counts the wrappers followed; the count is returned alongside the flattened ad.
        var wrapperDepth = 0

        while (true) {
            when (val parsed = parser.parse(xml)) {
                is CXResult.Failure -> return parsed.withWrapperErrors(accumulatedWrappers)
                is CXResult.Success -> when (val document = parsed.value) {
                    is VastDocument.Inline -> {
                        val flattened = flatten(document.ad, accumulatedWrappers)
                        return VastResolvedAd(flattened, wrapperDepth).toSuccess()
                    }

                    is VastDocument.Wrapper -> {
                        // The wrapper is recorded before the depth check, so a depth failure still
                        // carries this wrapper's error URLs.
                        accumulatedWrappers.add(document.wrapperAd)
                        wrapperDepth += 1
                        // With a limit of 5, five wrappers may be fetched; the sixth makes the
                        // depth 6 and fails with code 302 before any request is made.
                        if (wrapperDepth > MAX_WRAPPER_DEPTH) {
                            return vastFailure(
                                302,
                                "VAST wrapper chain exceeds $MAX_WRAPPER_DEPTH levels."
                            ).withWrapperErrors(accumulatedWrappers)
                        }
                        when (val fetched = fetch(document.adTagUri)) {
                            is CXResult.Failure -> return fetched.withWrapperErrors(accumulatedWrappers)
                            is CXResult.Success -> xml = fetched.value
                        }
                    }
                }
            }
        }
    }

    private suspend fun fetch(adTagUri: String): CXResult<String> {
        // Any URI without an https scheme is rejected with code 300 before parsing or network
        // access.
        if (!adTagUri.startsWith("https://", ignoreCase = true)) {
            return vastFailure(300, "VASTAdTagURI must be HTTPS: $adTagUri")
        }
        // toHttpUrlOrNull returns null for a malformed URL, which becomes a code 300 failure.
        val url = adTagUri.toHttpUrlOrNull()
            ?: return vastFailure(300, "Invalid VASTAdTagURI: $adTagUri")

        // execute blocks, so the request runs in the IO context.
        return withIOContext {
            try {
                httpClient.newCall(Request.Builder().url(url).get().build()).execute()
                    .use { response ->
                        when {
                            !response.isSuccessful -> vastFailure(
                                300,
                                "Wrapper fetch returned HTTP ${response.code}."
                            )

                            else -> {
                                val body = response.body
                                    ?: return@withIOContext vastFailure(
                                        300,
                                        "Wrapper fetch returned an empty body."
                                    )
                                val source = body.source()
                                // Reading one byte past the limit tells whether the body is too large.
                                if (source.request((MAX_WRAPPER_RESPONSE_BYTES + 1).toLong())) {
                                    vastFailure(
                                        300,
                                        "Wrapper response exceeds $MAX_WRAPPER_RESPONSE_BYTES bytes."
                                    )
                                } else {
                                    // Uses the charset from the Content-Type header and falls back
                                    // to UTF-8.
                                    val charset = body.contentType()?.charset(StandardCharsets.UTF_8)
                                        ?: StandardCharsets.UTF_8
                                    // request returned false, so the source ended before the limit
                                    // and the buffer holds the whole body. For example, with the
                                    // 2,097,152-byte limit, a body of exactly that size is
                                    // accepted.
                                    source.buffer.readString(charset).toSuccess()
                                }
                            }
                        }
                    }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of being turned into
                // a VAST failure.
                throw e
            } catch (e: InterruptedIOException) {
                // Timeouts from callTimeout surface as InterruptedIOException. This clause must
                // come before the IOException clause, because it is a subclass, and it maps to
                // code 301.
                vastFailure(
                    301,
                    "Wrapper fetch timed out: $adTagUri",
                    e
                )
            } catch (e: IOException) {
                vastFailure(300, "Wrapper fetch failed: ${e.message}", e)
            }
        }
    }

    private fun flatten(inline: VastAd, wrapperAds: List<VastAd>): VastAd {
        // With no wrappers, the inline ad is returned unchanged.
        if (wrapperAds.isEmpty()) return inline

        // Merges URLs per event, wrappers first in chain order and the inline ad last, keeping the
        // first occurrence of each URL. For example, wrapper start [a] and inline start [a, b]
        // give start [a, b].
        val trackingEvents =
            linkedMapOf<VastTrackingEvent, MutableList<String>>().also { events ->
                (wrapperAds + inline).forEach { ad ->
                    ad.linear.trackingEvents.forEach { (event, urls) ->
                        events.getOrPut(event, ::mutableListOf).addAll(urls)
                    }
                }
            }
            .mapValues { (_, urls) -> urls.distinct() }

        // Groups progress URLs by offset in first-seen order, so equal offsets from different ads
        // become one event.
        val progressEvents =
            linkedMapOf<VastSkipOffset, MutableList<String>>().also { events ->
                (wrapperAds + inline).forEach { ad ->
                    ad.linear.progressEvents.forEach {
                        events.getOrPut(it.offset, ::mutableListOf).addAll(it.urls)
                    }
                }
            }.map { (offset, urls) -> VastProgressEvent(offset, urls.distinct()) }

        return inline.copy(
            impressionUrls = (wrapperAds.flatMap { it.impressionUrls } + inline.impressionUrls).distinct(),
            errorUrls = (wrapperAds.flatMap { it.errorUrls } + inline.errorUrls).distinct(),
            viewableImpressionUrls = (wrapperAds.flatMap { it.viewableImpressionUrls } + inline.viewableImpressionUrls).distinct(),
            linear = inline.linear.copy(
                trackingEvents = trackingEvents,
                progressEvents = progressEvents,
                clickTrackingUrls = (wrapperAds.flatMap { it.linear.clickTrackingUrls } + inline.linear.clickTrackingUrls).distinct(),
            ),
            companions = (inline.companions + wrapperAds.flatMap { it.companions }).distinct(),
            verifications = (wrapperAds.flatMap { it.verifications } + inline.verifications).distinct()
        )
    }

    /**
     * Only failures whose cause is a VastException are changed. The cause's wrapperErrorUrls come
     * first, then each wrapper's error URLs, without duplicates. An empty result returns the
     * failure as it is; otherwise a new failure keeps the original code, message and inner cause.
     */
    private fun CXResult.Failure.withWrapperErrors(wrapperAds: List<VastAd>): CXResult.Failure {
        val existing = (error.cause as? VastException)?.wrapperErrorUrls ?: return this
        val errorUrls = (existing + wrapperAds.flatMap { it.errorUrls }).distinct()
        return if (errorUrls.isEmpty()) {
            this
        } else {
            val cause = error.cause as VastException
            vastFailure(cause.vastErrorCode, cause.message ?: "VAST wrapper error", cause.cause, errorUrls)
        }
    }

    companion object {
        const val MAX_WRAPPER_DEPTH = 5
        const val MAX_WRAPPER_RESPONSE_BYTES = 2 * 1024 * 1024
        val WRAPPER_FETCH_TIMEOUT: Duration = 5.seconds
    }
}
