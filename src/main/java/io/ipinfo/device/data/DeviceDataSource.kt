package io.ipinfo.device.data

import io.ipinfo.device.DataRequest

/** Source of the connection trace sent with a lookup. */
interface DeviceDataSource {
    suspend fun fetch(ipVersion: DataRequest): CloudflareTrace
}
