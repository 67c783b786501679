/*
 * Assembles a DataRequest by collecting adapter, product, consent, client, device, network and id
 * data from their providers one after another, then passing them with the caller's asset key and
 * extras into the constructor.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.consent.ConsentManager
import com.ixdatra.models.Extras

internal object DataRequestBuilder {

    internal suspend fun load(
        context: Context,
        assetKey: String,
        extras: Extras? = null
    ): DataRequest {

        val partners = PartnerRegistry.adapters.map {
            AdapterRequestBuilder.build(context, it)
        }

        val products = ProductRegistry.products.map {
            ProductInfoMapper.toProductInfo(it)
        }

        val consent = ConsentManager.get(context)

        val client = ClientInfoProvider.collectClientInfo(context)

        val device = DeviceInfoProvider.collect()

        val network = DeviceNetworkReader.read(context)

        val uid = DeviceIdStore2.deviceUuid

        // Arguments are positional, so their order must match DataRequest's constructor; the last
        // one is a fixed version string.
        return DataRequest(
            partners,
            assetKey,
            client,
            consent,
            device,
            extras,
            network,
            products,
            uid,
            "2.1.3"
        )
    }
}
