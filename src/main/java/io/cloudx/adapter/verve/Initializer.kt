/*
 * Starts the HyBid SDK once per process from the app token in the server extras, and declares that
 * it needs the main thread. The atomic flag is claimed before HyBid.initialize, so repeated or
 * concurrent calls report success without starting the SDK again. The flag is released if HyBid
 * reports failure, so a later call can retry. isInitialized, which the banner adapter checks
 * before loading, requires both the flag and HyBid's own state.
 */
package io.cloudx.adapter.verve

import android.app.Application

import androidx.annotation.Keep

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

import net.pubnative.lite.sdk.HyBid

@Keep
object Initializer : CloudXAdapterInitializer() {
    private val initialized = AtomicBoolean(false)

    override val initThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN

    override fun initialize(params: CloudXAdapterInitParams) {
        val logger = params.logger
        val listener = params.listener
        val appToken = AdapterUtils.getAppToken(params.serverExtras)
        // A missing token or a context without an Application fails before the flag is touched, so
        // a later call with good params can still initialize.
        if (appToken.isNullOrBlank()) {
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Missing app token"),
            )
            return
        }

        val application = params.context.applicationContext as? Application
        if (application == null) {
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError("Application context is required"),
            )
            return
        }

        if (!initialized.compareAndSet(false, true)) {
            logger.d("SDK already initialized")
            listener.onInitialized()
            return
        }

        // Test mode is applied only on the call that wins the flag, before HyBid starts.
        HyBid.setTestMode(params.testMode)
        HyBid.initialize(appToken, application)
        if (HyBid.isInitialized()) {
            logger.d("SDK initialized")
            listener.onInitialized()
        } else {
            initialized.set(false)
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError("SDK initialization failed"),
            )
        }
    }

    fun isInitialized(): Boolean = initialized.get() && HyBid.isInitialized()
}
