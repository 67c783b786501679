/*
 * Per-slot state: Unavailable, or Available with optional IP data and network details.
 */
package io.ipinfo.device

import io.ipinfo.device.models.ExtraMarker
import io.ipinfo.device.models.IPInfo

sealed class NetworkInfoState {
    data object Unavailable : NetworkInfoState()
    data class Available(val data: IPInfo?, val networkInfo: ExtraMarker) : NetworkInfoState()
}
