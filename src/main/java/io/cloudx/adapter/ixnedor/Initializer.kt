package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep
import com.ixnedor.sdk.adsbase.IxnedorSDK
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the Ixnedor SDK with the app id of the network's server extras; the adapters load only
 * after it ran.
 */
@Keep
internal object Initializer : CloudXAdapterInitializer() {

    private val initialized = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        val appId = params.serverExtras.getIxnedorAppId()
        if (appId.isNullOrBlank()) {
            params.listener.onInitializationFailed(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Missing Ixnedor app ID"))
            return
        }
        if (initialized.compareAndSet(false, true)) {
            IxnedorSDK.initialize(params.context.applicationContext, appId)
            params.logger.d("Ixnedor SDK initialized")
        }
        params.listener.onInitialized()
    }

    fun isInitialized(): Boolean = initialized.get()
}
