package io.ipinfo.device

/**
 * One change event: which transport, which IP version, and its state.
 */
data class Update(
    val interfaceType: Transport,
    val ipVersion: DataRequest,
    val interfaceState: NetworkInfoState
)
