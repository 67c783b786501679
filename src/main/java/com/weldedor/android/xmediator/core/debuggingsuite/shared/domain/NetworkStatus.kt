package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

/**
 * A network of the init response as the debugging suite reports it: its adapter is bundled (with
 * the adapter's version and major version) or missing. Written from its callers.
 */
sealed class NetworkStatus {
    abstract val id: String
    abstract val name: String

    data class Successful(
        override val id: String,
        override val name: String,
        val adapterMajorVersion: String,
        val adapterVersion: String,
    ) : NetworkStatus()

    data class MissingAdapter(
        override val id: String,
        override val name: String,
        val message: String? = null,
    ) : NetworkStatus()
}
