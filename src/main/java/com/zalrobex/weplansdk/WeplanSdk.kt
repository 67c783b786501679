package com.zalrobex.weplansdk

import android.content.Context

/**
 * The SDK's public face as the app calls it, over [WeplanSdkInit]:
 * `WeplanSdk.withContext(app).withClientId(id).withClientSecret(secret).listening(cb).enable()`.
 */
object WeplanSdk {

    fun withContext(context: Context) = ContextStep(context)

    class ContextStep(private val context: Context) {
        fun withClientId(clientId: String) = ClientIdStep(context, clientId)
    }

    class ClientIdStep(private val context: Context, private val clientId: String) {
        fun withClientSecret(clientSecret: String) = EnableStep(WeplanSdkInit.withContext(context).withClientId(clientId).withClientSecret(clientSecret))
    }

    class EnableStep(private val initializer: WeplanSdkInit.SdkInitializer) {
        fun listening(callback: WeplanSdkCallback): EnableStep {
            initializer.withCallback(callback)
            return this
        }

        fun enable() = initializer.start()
    }

    fun disable(context: Context) = WeplanSdkInit.disable(context)

    /** The app asks from outside the SDK, so the check counts as external use. */
    fun isSdkProcess(context: Context): Boolean = WeplanSdkInit.isSdkProcess(context, internalUse = false)
}
