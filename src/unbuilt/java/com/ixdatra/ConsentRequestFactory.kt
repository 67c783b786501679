/*
 * Builds a ConsentRequest from an asset key and consent data, and adds the device UUID from
 * DeviceIdStore2 on each call.
 */
package com.ixdatra

import com.ixdatra.consent.models.ConsentData

internal object ConsentRequestFactory {

    internal fun createRequest(
        assetKey: String,
        consent: ConsentData
    ): ConsentRequest = ConsentRequest(
        assetKey = assetKey,
        vendorMetadata = consent,
        deviceId = DeviceIdStore2.instance.getDeviceUuid()
    )
}
