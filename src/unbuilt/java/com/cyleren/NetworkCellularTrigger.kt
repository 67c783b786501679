/*
 * Cellular connect and disconnect trigger that stays subscribed to the network state repository
 * only while a listener is set. Each network change goes through the stabiliser, which gets this
 * object as its event listener at construction.
 */
package com.cyleren

import android.net.Network

internal class NetworkCellularTrigger(
    val networkStateRepository: NetworkStateRepository,
    val networkEventStabiliser: NetworkEventStabiliser,
) : TriggerBase(), NetworkStateRepository.NetworkListener {

    override val triggerType: TriggerType = TriggerType.CELLULAR_CONNECTED_STATE_TRIGGER

    override val eventTypes =
        listOf(NetworkEventType.CELLULAR_CONNECTED, NetworkEventType.CELLULAR_DISCONNECTED)

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            // Setting null unsubscribes; any non-null value subscribes again, so setting two
            // listeners in a row calls addNetworkListener twice.
            if (value == null) {
                networkStateRepository.removeNetworkListener(this)
            } else {
                networkStateRepository.addNetworkListener(this)
            }
        }

    init {
        this.networkEventStabiliser.eventListener = this
    }

    override fun onNetworkChanged(network: Network) {
        // Any network change, whichever network it names, is reported as the same cellular-state
        // update.
        networkEventStabiliser.processEvent(CellularStateUpdate.CELLULAR_CONNECTED_STATE_UPDATED)
    }
}
