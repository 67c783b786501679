/*
 * Gathers bid request extras concurrently from the adapters that the readiness registry reports as
 * ready, for one ad unit and format. collect filters providers by readiness, then
 * collectBidRequestExtras starts one async job per network. Each job is bounded by that network's
 * optional timeout and calls awaitBidRequestExtras, which turns the adapter's listener callback
 * into a suspending result on the thread the provider requires. Each network's outcome is logged
 * and sent as a telemetry metric with adapter metadata, and an overall duration metric follows.
 * Only successful bundles reach the returned map, so a reported failure or timeout drops just that
 * network.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context
import android.os.Bundle

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver
import io.cloudx.sdk.internal.initialization.AdapterReadinessRegistry
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import io.cloudx.sdk.internal.util.withMainContext
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.time.TimeSource

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Collects bid request extras from currently-ready adapters.
 */
internal class AdapterBidRequestExtrasCollector(
    private val context: Context,
    private val providers: Map<AdNetwork, CloudXAdapterBidRequestExtrasProvider>,
    private val readiness: AdapterReadinessRegistry,
    private val bidderInitData: Map<AdNetwork, Bundle>,
    private val timeoutsMs: Map<AdNetwork, Long> = emptyMap(),
    private val metricsTelemetryTracker: MetricsTelemetryTracker? = null,
    private val adapterMetadataResolver: AdapterMetadataResolver = AdapterMetadataResolver.instance,
) {

    private val logger = CXLogger.forComponent("AdapterBidRequestExtrasCollector")

    /**
     * Turns the callback-based provideExtras into a single CXResult. Whichever callback or caught
     * exception comes first resumes the continuation, and the isActive checks turn any later
     * callback into a no-op, since a second resume would throw.
     */
    private suspend fun awaitBidRequestExtras(
        provider: CloudXAdapterBidRequestExtrasProvider,
        context: Context,
        adUnitId: String,
        adFormat: CloudXAdFormat,
        serverExtras: Bundle,
        network: AdNetwork,
    ): CXResult<Bundle> {
        // Wrapped in a lambda so the same suspension can run under the main context, the IO
        // context or the caller's context, as chosen below.
        val doProvideExtras: suspend () -> CXResult<Bundle> = {
            suspendCancellableCoroutine { continuation ->
                val params = AdapterParamsFactory.createBidExtrasParams(
                    applicationContext = context,
                    adUnitId = adUnitId,
                    adFormat = adFormat,
                    serverExtras = serverExtras,
                    listener = object : CloudXAdapterBidExtrasListener {
                        // The Map overload converts the extras with toBundle, while the Bundle
                        // overload below passes its argument through unchanged.
                        override fun onExtrasProvided(extras: Map<String, String>) {
                            if (continuation.isActive) {
                                continuation.resume(extras.toBundle().toSuccess())
                            }
                        }

                        override fun onExtrasProvisionFailed(error: CloudXError) {
                            if (continuation.isActive) {
                                continuation.resume(error.toFailure())
                            }
                        }

                        override fun onExtrasProvided(extras: Bundle) {
                            if (continuation.isActive) {
                                continuation.resume(extras.toSuccess())
                            }
                        }
                    },
                    verboseTag = "${network}BidRequestExtrasProvider",
                )
                // An exception thrown synchronously by the adapter becomes a failure result rather
                // than escaping the async job. CancellationException is rethrown so that
                // cancellation, including the timeout in collectBidRequestExtras, still ends the
                // wait.
                try {
                    provider.provideExtras(params)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: LinkageError) {
                    if (continuation.isActive) {
                        continuation.resume(e.toCloudXError().toFailure())
                    }
                } catch (e: Exception) {
                    if (continuation.isActive) {
                        continuation.resume(e.toCloudXError().toFailure())
                    }
                }
            }
        }

        // Any thread requirement other than MAIN or BACKGROUND runs the provider in the caller's
        // context.
        return when (provider.extrasThreadRequirement) {
            CloudXAdapterThreadRequirement.MAIN -> withMainContext { doProvideExtras() }
            CloudXAdapterThreadRequirement.BACKGROUND -> withIOContext { doProvideExtras() }
            else -> doProvideExtras()
        }
    }

    private suspend fun collectBidRequestExtras(
        readyProviders: Map<AdNetwork, CloudXAdapterBidRequestExtrasProvider>,
        adUnitId: String,
        adFormat: CloudXAdFormat,
    ): Map<AdNetwork, Bundle> = coroutineScope {
        // Each ready network runs in its own async job, so adapters are queried in parallel.
        // coroutineScope returns only after every job has finished.
        readyProviders.map { (network, provider) ->
            async {
                val timeSource = TimeSource.Monotonic
                val networkStartTime = timeSource.markNow()
                // A network with no configured timeout waits up to Long.MAX_VALUE, which is in
                // effect unbounded. With a 500 ms entry, a provider that never calls back yields a
                // timeout failure whose message reads "timed out after 500ms".
                val timeoutMs = timeoutsMs[network] ?: Long.MAX_VALUE

                logger.i("Collecting bid request extras for $network")
                // withTimeoutOrNull gives null only when the timeout fires, because
                // awaitBidRequestExtras always returns a non-null CXResult. That null is mapped to
                // ADAPTER_BID_TOKEN_TIMEOUT.
                val result = withTimeoutOrNull(timeoutMs) {
                    // A network with no init data gets Bundle.EMPTY as its server extras.
                    val serverExtras = bidderInitData[network] ?: Bundle.EMPTY
                    awaitBidRequestExtras(
                        provider = provider,
                        context = context,
                        adUnitId = adUnitId,
                        adFormat = adFormat,
                        serverExtras = serverExtras,
                        network = network,
                    )
                } ?: CloudXErrorCode.ADAPTER_BID_TOKEN_TIMEOUT.toFailure("Bid token collection timed out after ${timeoutMs}ms")

                val error = result.failureOrNull()
                if (error != null) {
                    logger.e("Failed to collect bid request extras for $network: ${error.formattedMessage}", error.cause)
                }
                // Telemetry is recorded for both success and failure. The duration includes the
                // time spent switching threads and any time spent waiting for the timeout.
                trackBidRequestExtrasCollection(
                    network = network,
                    durationMs = networkStartTime.elapsedNow().inWholeMilliseconds,
                    error = error,
                )

                // Failed networks yield null, which filterNotNull removes. With three ready
                // networks and one timing out, the returned map holds two entries.
                val extras = result.successOrNull()
                if (extras != null) {
                    network to extras
                } else {
                    null
                }
            }
        }.awaitAll().filterNotNull().toMap()
    }

    /**
     * When the resolver has no metadata for the network, the version fields are sent as null. The
     * metadata lookup still runs even when no tracker is set.
     */
    private fun trackBidRequestExtrasCollection(
        network: AdNetwork,
        durationMs: Long,
        error: CloudXError?,
    ) {
        val metadata = adapterMetadataResolver.metadataFor(network)
        metricsTelemetryTracker?.track(
            TelemetryMetric.BidTokenCollection(
                networkName = network.networkName,
                durationMs = durationMs,
                errorType = error?.toTelemetryError(),
                adapterVersion = metadata?.adapterVersion,
                networkSdkVersion = metadata?.networkSdkVersion,
                minimumSdkVersion = metadata?.minimumSdkVersion,
                apiVersion = metadata?.adapterApiVersion,
            )
        )
    }

    /**
     * Collects bid request extras from all ready adapters for the given ad unit and format.
     */
    suspend fun collect(adUnitId: String, adFormat: CloudXAdFormat): Map<AdNetwork, Bundle> {
        val readyProviders = providers.filterKeys { network ->
            readiness.isReady(network)
        }
        // The early return skips the overall BidTokenCollectionAll metric entirely.
        if (readyProviders.isEmpty()) {
            return emptyMap()
        }

        logger.i("Collecting bid request extras for: ${readyProviders.keys.map { it.networkName }.sorted().joinToString()}")

        // The networks run in parallel, so the overall duration is close to that of the slowest
        // network rather than the sum of all of them.
        val allBidTokenCollectionStartTime = TimeSource.Monotonic.markNow()
        val result = collectBidRequestExtras(
            readyProviders = readyProviders,
            adUnitId = adUnitId,
            adFormat = adFormat,
        )
        // adapterCount is the number of ready adapters that were queried, not the number that
        // returned extras.
        metricsTelemetryTracker?.track(
            TelemetryMetric.BidTokenCollectionAll(
                durationMs = allBidTokenCollectionStartTime.elapsedNow().inWholeMilliseconds,
                adapterCount = readyProviders.size,
            )
        )
        return result
    }
}
