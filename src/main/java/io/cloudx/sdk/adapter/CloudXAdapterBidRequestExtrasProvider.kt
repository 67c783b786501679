package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger

/** How a network tells the SDK the extras (bid tokens, signals) its bid requests carry. */
interface CloudXAdapterBidExtrasListener {
    fun onExtrasProvided(extras: Map<String, String>)
    fun onExtrasProvided(extras: Bundle)
    fun onExtrasProvisionFailed(error: CloudXError)
}

/** What the SDK hands a network's extras provider for one bid request. */
class CloudXAdapterBidExtrasParams(
    val context: Context,
    val adUnitId: String,
    val adFormat: CloudXAdFormat,
    val serverExtras: Bundle,
    val listener: CloudXAdapterBidExtrasListener,
    val logger: CloudXLogger,
)

/** Gives a network's extras for the bid requests of an ad unit. */
abstract class CloudXAdapterBidRequestExtrasProvider {
    open val extrasThreadRequirement: CloudXAdapterThreadRequirement get() = CloudXAdapterThreadRequirement.MAIN
    abstract fun provideExtras(params: CloudXAdapterBidExtrasParams)
}

/** The versions of an adapter and of its network's SDK, and the lowest CloudX SDK it works with. */
abstract class CloudXAdapterMetadataProvider {
    abstract val adapterApiVersion: Int
    abstract val adapterVersion: String
    abstract val networkSdkVersion: String
    abstract val minimumSdkVersion: String
    abstract val minimumSdkVersionCode: Int
}
