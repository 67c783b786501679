/*
 * Supplies, as a no-argument function for lazy, a Gson for wifi-scan payloads in which wifi data,
 * scan entries and locations are written by their own serializers.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.sdk.core.domain.serializer.converter.LocationSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ScanWifiDataSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.WifiDataSerializer
import com.zalrobex.weplansdk.WifiDataReadable
import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object ScanWifiGsonInitializer : () -> Gson {

    override fun invoke(): Gson {
        // Reflection output keeps only fields marked @Expose. Hierarchy adapters also catch any
        // subclass or implementation of WifiDataReadable, ScanWifiData or LocationReadable.
        return GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(WifiDataReadable::class.java, WifiDataSerializer())
            .registerTypeHierarchyAdapter(ScanWifiData::class.java, ScanWifiDataSerializer())
            .registerTypeHierarchyAdapter(LocationReadable::class.java, LocationSerializer())
            .create()
    }

}
