/*
 * Holds nullable location and network fields describing a speed test node.
 */
package sdk.data.model.test

data class SpeedTestNode(
    val colo: String?,
    val city: String?,
    val country: String?,
    val asn: String?
)
