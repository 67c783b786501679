/*
 * Adapts six callback interfaces, one per transport and IP version, into InterfaceUpdate values
 * sent on a shared ProducerScope. Each sink tags its update with a fixed Transport and
 * DataRequest, so a collector can tell which of the six slots changed. A result becomes Available
 * with the IP data and network details, while a start or a cancel becomes Unavailable.
 */
package io.ipinfo.device

import io.ipinfo.device.models.CellularNetwork
import io.ipinfo.device.models.ExtraMarker
import io.ipinfo.device.models.IPInfo
import io.ipinfo.device.models.WifiNetwork
import kotlinx.coroutines.channels.ProducerScope

/**
 * Serves only as a namespace for the nested sinks and holds no state.
 */
class NetworkInfoProducer {

    class WifiV4Sink(
        private val producer: ProducerScope<InterfaceUpdate>
    ) : ResponseCallback {
        override fun onStart() {
            // trySend does not suspend inside the callback, and its result is dropped. An update
            // sent after the channel closes, or while its buffer is full, is lost without an
            // exception.
            producer.trySend(InterfaceUpdate(Transport.WIFI, DataRequest.V4, NetworkInfoState.Unavailable))
        }

        override fun onResult(ipInfo: IPInfo, networkInfo: WifiNetwork) {
            producer.trySend(InterfaceUpdate(Transport.WIFI, DataRequest.V4, NetworkInfoState.Available(ipInfo, networkInfo)))
        }

        override fun onFailure(errorMessage: String) { }
    }

    class WifiV6Sink(
        private val producer: ProducerScope<InterfaceUpdate>
    ) : InfoCallback {
        override fun onStart() {
            producer.trySend(InterfaceUpdate(Transport.WIFI, DataRequest.V6, NetworkInfoState.Unavailable))
        }

        override fun onComplete(ipInfo: IPInfo, networkInfo: WifiNetwork) {
            // WifiNetwork is passed as the ExtraMarker field of Available, just as CellularNetwork
            // is in the cellular sinks.
            producer.trySend(InterfaceUpdate(Transport.WIFI, DataRequest.V6, NetworkInfoState.Available(ipInfo, networkInfo)))
        }

        override fun onError(errorMessage: String) { }
    }

    class CellularV4Sink(
        private val producer: ProducerScope<InterfaceUpdate>
    ) : TrackingCallback {
        override fun onStart() {
            producer.trySend(InterfaceUpdate(Transport.CELLULAR, DataRequest.V4, NetworkInfoState.Unavailable))
        }

        override fun onError(errorMessage: String) { }

        override fun onSuccess(ipInfo: IPInfo, networkInfo: CellularNetwork) {
            producer.trySend(InterfaceUpdate(Transport.CELLULAR, DataRequest.V4, NetworkInfoState.Available(ipInfo, networkInfo)))
        }
    }

    class CellularV6Sink(
        private val producer: ProducerScope<InterfaceUpdate>
    ) : IpInfoListener {
        /**
         * This interface names its result callback onInfoLoaded rather than onResult or onSuccess,
         * but it produces the same Available update.
         */
        override fun onInfoLoaded(ipInfo: IPInfo, networkInfo: CellularNetwork) {
            producer.trySend(InterfaceUpdate(Transport.CELLULAR, DataRequest.V6, NetworkInfoState.Available(ipInfo, networkInfo)))
        }

        /**
         * This sink has no onStart, so Unavailable is sent only when the request is cancelled
         * rather than before it begins.
         */
        override fun onCancel() {
            producer.trySend(InterfaceUpdate(Transport.CELLULAR, DataRequest.V6, NetworkInfoState.Unavailable))
        }

        override fun onError(errorMessage: String) { }
    }

    class VpnV4Sink(
        private val producer: ProducerScope<InterfaceUpdate>
    ) : ProgressCallback {
        override fun onStart() {
            producer.trySend(InterfaceUpdate(Transport.VPN, DataRequest.V4, NetworkInfoState.Unavailable))
        }

        override fun onResult(ipInfo: IPInfo, flag: Boolean, networkInfo: ExtraMarker) {
            producer.trySend(InterfaceUpdate(Transport.VPN, DataRequest.V4, NetworkInfoState.Available(ipInfo, networkInfo)))
        }

        override fun onError(errorMessage: String) { }
    }

    class VpnV6Sink(
        private val producer: ProducerScope<InterfaceUpdate>
    ) : DeviceInfoListener {
        override fun onResult(ipInfo: IPInfo, flag: Boolean, networkInfo: ExtraMarker) {
            producer.trySend(InterfaceUpdate(Transport.VPN, DataRequest.V6, NetworkInfoState.Available(ipInfo, networkInfo)))
        }

        /**
         * As in CellularV6Sink, cancellation is the only path to Unavailable for this slot.
         */
        override fun onCancel() {
            producer.trySend(InterfaceUpdate(Transport.VPN, DataRequest.V6, NetworkInfoState.Unavailable))
        }

        override fun onError(errorMessage: String) { }
    }
}
