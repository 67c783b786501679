/*
 * Fetches the SDK config by POSTing a JSON request and turns the response into a CXResult<Config>.
 * fetchConfig builds the request and picks one of three paths: a plain request when no rescue
 * client exists, a rescue-first path while the resolver quarantine is active, or a race between
 * the regular client and a hedged cache-bypass request. Every path sends its requests through
 * executeConfigRequest, which maps HTTP codes and exceptions to error codes. Quarantine is shared
 * state: a hedge or rescue win switches it on, and a healthy background probe or a regular-client
 * success switches it off.
 */
package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.httpclient.CXRequestType
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.DnsHealthProbe
import io.cloudx.sdk.internal.httpclient.InitDnsRescue
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.httpclient.ResolverQuarantine
import io.cloudx.sdk.internal.httpclient.ResolverVerdict
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.isSuspect
import io.cloudx.sdk.internal.httpclient.standardCloudXNoContentHandler
import io.cloudx.sdk.internal.httpclient.warrantsHedge
import io.cloudx.sdk.internal.httpclient.withBearerAuth
import io.cloudx.sdk.internal.httpclient.withPayloadVersionV3
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * rescueClientFactory may return null, which turns off hedging and quarantine handling entirely;
 * maintenanceScope runs background probes that are not tied to any single fetch.
 */
internal class ConfigApi(
    context: Context,
    internal val httpClient: OkHttpClient = CloudXHttpClient.gzipInstance(context),

    private val rescueClientFactory: (OkHttpClient) -> OkHttpClient? = InitDnsRescue::rescueClientFor,

    internal val probe: DnsHealthProbe = DnsHealthProbe(),

    quarantineOverride: ResolverQuarantine? = null,

    private val maintenanceScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
){

    internal val logger: CloudXLogger = CXLogger.forComponent("ConfigApi")

    private val appContext = context.applicationContext
    /**
     * Created lazily, so the store is only opened once a rescue client exists and a path needs it;
     * a given override is used as is.
     */
    private val quarantine: ResolverQuarantine by lazy {
        quarantineOverride ?: ResolverQuarantine.create(appContext)
    }


    /**
     * Sends one request with no retries on the IO context and always returns a result rather than
     * throwing, except when the coroutine is cancelled.
     */
    internal suspend fun executeConfigRequest(
        client: OkHttpClient,
        request: Request,
        timeoutMs: Long
    ): CXResult<Config> {
        val noContentHandler = standardCloudXNoContentHandler<Config>()
        return withIOContext {
            try {
                // use closes the response once the body has been read into a string.
                client.executeWithRetry(request, RetryStrategy.None, timeoutMs).use { response ->
                    val body = response.body?.string().orEmpty()
                    when (response.code) {
                        // On a successful parse the raw body is kept in rawJson next to the parsed
                        // fields; a parse failure is returned unchanged.
                        200 -> when (val parsed = jsonToConfig(body)) {
                            is CXResult.Success -> CXResult.Success(parsed.value.copy(rawJson = body))
                            is CXResult.Failure -> parsed
                        }
                        204 -> noContentHandler(response, body)
                        // 429 is matched before the generic 4xx range, so it gets its own error
                        // code.
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}: $body")
                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}: $body")

                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${response.code}: $body")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the race in fetchWithHedge really stops this call
                // instead of turning into a failure result.
                throw e
            } catch (e: InterruptedIOException) {
                // Must come before IOException because InterruptedIOException is a subclass;
                // socket timeouts therefore map to NETWORK_TIMEOUT.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }

    /**
     * A getter, so the debug server setting is read again on every access.
     */
    private val baseUrl: String get() = CXDebugConfig.initServer(appContext).url

    // Resolver is quarantined: go through the rescue client first, while checking in the background
    // whether the system resolver has recovered.
    private suspend fun fetchQuarantined(request: Request, rescueClient: OkHttpClient): CXResult<Config> {
        logger.i("Resolver quarantined for this boot; fetching config via cache-bypass DNS")
        // Fire-and-forget: the fetch below does not wait for this probe.
        maintenanceScope.launch {
            if (probe.probe(request.url.host) == ResolverVerdict.HEALTHY) {
                logger.i("System resolver healed; lifting resolver quarantine")
                quarantine.clear()
            }
        }
        val rescued = executeConfigRequest(rescueClient, request, 15000L)
        // Only transport failures fall through; an HTTP error answered through the rescue client
        // is returned as is.
        if (!rescued.isTransportFailure()) {
            return rescued
        }
        // The regular client gets a shorter 8 s budget as a second chance after the 15 s rescue
        // attempt.
        val viaSystem = executeConfigRequest(httpClient, request, 8000L)
        if (viaSystem is CXResult.Success) {
            logger.i("Regular client succeeded while quarantined; lifting resolver quarantine")
            quarantine.clear()
        }
        return viaSystem
    }

    // Races the regular request against a cache-bypass request that only starts when the
    // resolver probe looks suspicious; falls back to one rescue attempt on transport failure.
    private suspend fun fetchWithHedge(request: Request, rescueClient: OkHttpClient): CXResult<Config> {
        return coroutineScope {
            // Written by the hedge coroutine and read only after both deferreds have completed.
            var probeVerdict: ResolverVerdict? = null

            val primary = async {
                executeConfigRequest(httpClient, request, 15000L)
            }
            val hedge = async {
                val verdict = probe.probe(request.url.host)
                probeVerdict = verdict
                if (verdict.warrantsHedge) {
                    logger.w("Resolver suspicion ($verdict); hedging init with cache-bypass DNS")
                    executeConfigRequest(rescueClient, request, 8000L)
                } else {
                    null
                }
            }

            // Each pass takes whichever remaining deferred finishes first, so a fast hedge success
            // can win before a slow primary finishes.
            val pending = mutableListOf(primary, hedge)
            while (pending.isNotEmpty()) {
                val done = select<Deferred<CXResult<Config>?>> {
                    pending.forEach { d -> d.onAwait { d } }
                }
                // Removed before the next select, so a finished deferred is not picked again.
                pending.remove(done)
                val outcome = done.await()

                if (outcome is CXResult.Success) {
                    pending.forEach { it.cancel() }
                    if (done === hedge) {
                        logger.w("Cache-bypass hedge won the init race; quarantining the system resolver for this boot")
                        quarantine.activate()
                    }
                    return@coroutineScope outcome
                }
                // A non-transport failure from the primary means the server answered, so it is
                // final; a hedge failure just waits for the primary.
                if (done === primary && outcome is CXResult.Failure && !outcome.isTransportFailure()) {
                    pending.forEach { it.cancel() }
                    return@coroutineScope outcome
                }
            }

            // Reached only when neither request succeeded and the primary failed at the transport
            // level; both deferreds are already complete.
            val primaryResult = primary.await()
            val hedgeResult = hedge.await()
            // Retries only when the hedge never ran. Example: primary times out with a verdict
            // that does not warrant hedging, so hedge is null and one rescue attempt with 8 s
            // follows.
            if (hedgeResult == null && primaryResult.isTransportFailure()) {
                // isTransportFailure returns true only for Failure, so this cast holds.
                val code = (primaryResult as CXResult.Failure).error.code
                logger.w("Init config fetch failed ($code); retrying once with cache-bypass DNS")
                val retry = executeConfigRequest(rescueClient, request, 8000L)
                if (retry is CXResult.Success) {
                    // A rescue success alone does not quarantine; the probe must also have flagged
                    // the resolver.
                    if (probeVerdict?.isSuspect == true) {
                        logger.w("Cache-bypass rescue succeeded after $probeVerdict; quarantining the system resolver for this boot")
                        quarantine.activate()
                    } else {
                        logger.i("Cache-bypass rescue succeeded without resolver suspicion ($probeVerdict); not quarantining")
                    }
                }
                retry
            } else {
                primaryResult
            }
        }
    }


    /**
     * Needs an IOException cause, so only exceptions caught in executeConfigRequest count; an HTTP
     * 503 (NETWORK_SERVER_ERROR) or a 3xx mapped to NETWORK_ERROR without a cause does not.
     */
    private fun CXResult<Config>.isTransportFailure(): Boolean =
        this is CXResult.Failure &&
            (error.code == CloudXErrorCode.NETWORK_TIMEOUT || error.code == CloudXErrorCode.NETWORK_ERROR) &&
            error.cause is IOException

    suspend fun fetchConfig(
        appKey: String,
        configRequest: ConfigRequest,
        url: String = baseUrl
    ): CXResult<Config> {
        // Tagged as a CONFIG request type so that client-side handling can tell it apart from
        // other calls.
        val request = Request.Builder()
            .url(url)
            .withPayloadVersionV3()
            .withBearerAuth(appKey)
            .tag(CXRequestType::class.java, CXRequestType.CONFIG)
            .post(configRequest.toJson().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        // Decides the path: without a rescue client only the plain 15 s request is made.
        val rescueClient = rescueClientFactory(httpClient)
        return when {
            rescueClient == null -> executeConfigRequest(
                httpClient, request, 15000L
            )
            quarantine.isActive -> fetchQuarantined(request, rescueClient)
            else -> fetchWithHedge(request, rescueClient)
        }
    }

}
