package io.cloudx.sdk.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXLogger

/** How an adapter's initializer tells the SDK that its network started or failed to. */
interface CloudXAdapterInitListener {
    fun onInitialized()
    fun onInitializationFailed(error: CloudXError)
}

/** What the SDK hands an adapter's initializer: the network's server extras from the config. */
class CloudXAdapterInitParams(
    val context: Context,
    val serverExtras: Bundle,
    val listener: CloudXAdapterInitListener,
    val logger: CloudXLogger,
    val testMode: Boolean,
)

/** Starts a network's SDK before its adapters load. */
abstract class CloudXAdapterInitializer {
    open val initThreadRequirement: CloudXAdapterThreadRequirement get() = CloudXAdapterThreadRequirement.MAIN
    abstract fun initialize(params: CloudXAdapterInitParams)
}

/** The privacy flags the publisher set by hand; null where none was set. */
class CloudXAdapterPrivacySettings(
    val manualHasUserConsent: Boolean?,
    val manualIsDoNotSell: Boolean?,
)

/** What the SDK hands a network's privacy handler when the flags change. */
class CloudXAdapterPrivacyParams(
    val context: Context,
    val settings: CloudXAdapterPrivacySettings,
    val logger: CloudXLogger,
)

/** Passes the publisher's privacy flags on to a network's SDK. */
abstract class CloudXAdapterPrivacyHandler {
    abstract fun updatePrivacySettings(params: CloudXAdapterPrivacyParams)
}
