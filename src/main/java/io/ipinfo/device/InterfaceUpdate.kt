/*
 * Groups one interface's transport type, requested IP version and state.
 */
package io.ipinfo.device

data class InterfaceUpdate(
    val interfaceType: Transport,
    val ipVersion: DataRequest,
    val interfaceState: NetworkInfoState
)
