package io.cloudx.sdk.internal

/** A demand source of a bid, by the name the auction gives it; [CloudX] is rendered by the SDK itself. */
internal data class AdNetwork(val name: String) {
    /** The name telemetry and logs give the network. */
    val networkName: String get() = name

    override fun toString(): String = name

    companion object {
        val CloudX = AdNetwork("CloudX")
    }
}
